// Stand-in for the colour picker library com.flask.colorpicker, which is not served here: a small
// working picker with only the members this app calls. A hue SeekBar stands in for the colour
// wheel, and lightnessSliderOnly() adds a lightness SeekBar (there is never an alpha slider).
package com.flask.colorpicker.builder

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.graphics.ColorUtils
import com.flask.colorpicker.OnColorSelectedListener

class ColorPickerDialogBuilder private constructor(private val context: Context) {

    private var title: CharSequence? = null
    private var initialColor = 0
    private var selectedListener: OnColorSelectedListener? = null
    private var lightnessSlider = false
    private var colorPreview = true
    private var positiveText: CharSequence? = null
    private var positiveListener: ColorPickerClickListener? = null
    private var negativeText: CharSequence? = null
    private var negativeListener: DialogInterface.OnClickListener? = null

    fun setTitle(title: String): ColorPickerDialogBuilder = apply { this.title = title }

    fun initialColor(color: Int): ColorPickerDialogBuilder = apply { initialColor = color }

    fun setOnColorSelectedListener(listener: OnColorSelectedListener): ColorPickerDialogBuilder =
        apply { selectedListener = listener }

    fun lightnessSliderOnly(): ColorPickerDialogBuilder = apply { lightnessSlider = true }

    fun showColorPreview(show: Boolean): ColorPickerDialogBuilder = apply { colorPreview = show }

    fun setPositiveButton(text: CharSequence, listener: ColorPickerClickListener): ColorPickerDialogBuilder =
        apply {
            positiveText = text
            positiveListener = listener
        }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener): ColorPickerDialogBuilder =
        apply {
            negativeText = text
            negativeListener = listener
        }

    fun build(): AlertDialog {
        // The colour handed back stays exactly the initial one until a slider is moved. The slider
        // listeners are set after the starting positions, so only later moves change it.
        var color = initialColor
        val alpha = android.graphics.Color.alpha(initialColor)
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(initialColor, hsl)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val swatch = View(context)
        swatch.setBackgroundColor(color)

        fun update() {
            color = ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), alpha)
            swatch.setBackgroundColor(color)
            selectedListener?.onColorSelected(color)
        }

        val hueBar = SeekBar(context)
        hueBar.max = 360
        hueBar.progress = Math.round(hsl[0])
        hueBar.setOnSeekBarChangeListener(SliderListener { progress ->
            hsl[0] = progress.toFloat()
            // A grey has no hue to turn, so moving the hue gives it full saturation.
            if (hsl[1] == 0f) hsl[1] = 1f
            update()
        })
        layout.addView(hueBar)

        if (lightnessSlider) {
            val lightnessBar = SeekBar(context)
            lightnessBar.max = 100
            lightnessBar.progress = Math.round(hsl[2] * 100)
            lightnessBar.setOnSeekBarChangeListener(SliderListener { progress ->
                hsl[2] = progress / 100f
                update()
            })
            layout.addView(lightnessBar)
        }

        if (colorPreview) {
            layout.addView(swatch, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48))
        }

        val builder = AlertDialog.Builder(context)
        title?.let { builder.setTitle(it) }
        builder.setView(layout)
        positiveListener?.let { listener ->
            builder.setPositiveButton(positiveText) { dialog, _ -> listener.onClick(dialog, color, arrayOf(color)) }
        }
        negativeListener?.let { builder.setNegativeButton(negativeText, it) }
        return builder.create()
    }

    private class SliderListener(private val onMoved: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            onMoved(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    companion object {
        @JvmStatic
        fun with(context: Context): ColorPickerDialogBuilder = ColorPickerDialogBuilder(context)
    }
}

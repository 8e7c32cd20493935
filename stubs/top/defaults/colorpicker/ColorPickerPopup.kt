// Stand-in for the colour picker library top.defaults.colorpicker, which is not served here: a
// small working picker in an AlertDialog with only the members this app calls. A hue SeekBar
// stands in for the colour wheel; alpha and brightness SeekBars appear when enabled.
package top.defaults.colorpicker

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar

class ColorPickerPopup private constructor(private val builder: Builder) {

    fun show(observer: ColorPickerObserver) {
        val context = builder.context
        // The colour handed back stays exactly the initial one until a slider is moved. The slider
        // listeners are set after the starting positions, so only later moves change it.
        var color = builder.initialColor
        var alpha = Color.alpha(color)
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val indicator = View(context)
        indicator.setBackgroundColor(color)

        fun update() {
            color = Color.HSVToColor(alpha, hsv)
            indicator.setBackgroundColor(color)
        }

        fun slider(max: Int, start: Int, onMoved: (Int) -> Unit) {
            val bar = SeekBar(context)
            bar.max = max
            bar.progress = start
            bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    onMoved(progress)
                    update()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            layout.addView(bar)
        }

        slider(360, Math.round(hsv[0])) { progress ->
            hsv[0] = progress.toFloat()
            // A grey has no hue to turn, and without a brightness slider black could not be left.
            if (hsv[1] == 0f) hsv[1] = 1f
            if (!builder.brightness && hsv[2] == 0f) hsv[2] = 1f
        }
        if (builder.brightness) {
            slider(100, Math.round(hsv[2] * 100)) { progress -> hsv[2] = progress / 100f }
        }
        if (builder.alpha) {
            slider(255, alpha) { progress -> alpha = progress }
        }
        if (builder.indicator) {
            layout.addView(indicator, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48))
        }

        AlertDialog.Builder(context)
            .setView(layout)
            .setPositiveButton(builder.okTitle) { _, _ -> observer.onColorPicked(color) }
            .setNegativeButton(builder.cancelTitle, null)
            .show()
    }

    abstract class ColorPickerObserver {
        abstract fun onColorPicked(color: Int)
    }

    class Builder(internal val context: Context) {
        internal var initialColor = Color.WHITE
        internal var brightness = true
        internal var alpha = false
        internal var okTitle: CharSequence = "OK"
        internal var cancelTitle: CharSequence = "Cancel"
        internal var indicator = false

        fun initialColor(color: Int): Builder = apply { initialColor = color }

        fun enableBrightness(enable: Boolean): Builder = apply { brightness = enable }

        fun enableAlpha(enable: Boolean): Builder = apply { alpha = enable }

        fun okTitle(title: String): Builder = apply { okTitle = title }

        fun cancelTitle(title: String): Builder = apply { cancelTitle = title }

        fun showIndicator(show: Boolean): Builder = apply { indicator = show }

        fun build(): ColorPickerPopup = ColorPickerPopup(this)
    }
}

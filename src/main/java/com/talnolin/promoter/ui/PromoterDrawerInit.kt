/*
 * Builds the settings drawer for a PromoterActivity: a scroll view holding a vertical column of
 * rows, each wiring one control straight to a property of activity.promoterView. Mirror icons
 * toggle the flip flags, stepper rows keep their current number as the text of a TextView and
 * write each change to the view, color rows open a picker and apply the choice on confirm, and a
 * seek bar maps its progress to a speed handed to reCalc. Starting values are read from
 * activity.promoterView while the views are built, so it must exist before invoke runs. Each call
 * adds a new scroll view to the drawer and stores the new seek bar in activity.seekBar.
 */
package com.talnolin.promoter.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.talnolin.promoter.R
import com.talnolin.promoter.ext._DrawerLayout
import com.talnolin.promoter.ext._FlexboxLayout
import com.talnolin.promoter.ext._LinearLayout
import com.talnolin.promoter.ext._ScrollView
import com.talnolin.promoter.ext.circleDrawable
import com.talnolin.promoter.ext.displayMetrics
import com.talnolin.promoter.ext.dp
import com.talnolin.promoter.ext.reCalc

/**
 * Implements the function type (_DrawerLayout) -> Unit, so an instance can be passed wherever an
 * init block for a _DrawerLayout is expected; all work happens in invoke.
 */
class PromoterDrawerInit(private val activity: PromoterActivity) : (_DrawerLayout) -> Unit {
    override fun invoke(ui: _DrawerLayout) {
        // One gray is reused for every label, every icon tint and as the second argument to
        // circleDrawable, so changing it here recolors the whole drawer.
        val iconColor = Color.parseColor("#5A5A5A")
        // Shared layout of a settings row: label on one side, control on the other
        val flexboxItemStyle: (FlexboxLayout) -> Unit = {
            it.justifyContent = JustifyContent.SPACE_BETWEEN
            it.alignItems = AlignItems.CENTER
        }

        // The rows sit in a ScrollView so they stay reachable when the drawer is shorter than the
        // column of rows.
        val scrollView = _ScrollView(ui.context)
        val content = _LinearLayout(scrollView.context)
        content.orientation = LinearLayout.VERTICAL
        // Matches the 320.dp drawer width set at the end, so the column fills the drawer.
        content.minimumWidth = 320.dp
        content.setPadding(16.dp, 32.dp, 16.dp, 32.dp)
        content.setBackgroundColor(content.resources.getColor(android.R.color.white))

        // Mirror toggles
        val mirrorRow = _LinearLayout(content.context)

        // Each mirror column stacks an icon above its label, centered horizontally.
        val leftRightColumn = _LinearLayout(mirrorRow.context)
        leftRightColumn.orientation = LinearLayout.VERTICAL
        leftRightColumn.gravity = Gravity.CENTER_HORIZONTAL
        val leftRightIcon = ImageView(leftRightColumn.context)
        leftRightIcon.setImageResource(R.drawable.ic_mirror_leftright_disabled)
        leftRightIcon.setOnClickListener {
            // The icon's tag holds the on/off state. It starts null, which reads as false, so the
            // first tap stores true, shows the enabled drawable and sets isFlipHorizontal; the
            // second tap stores false and reverts.
            leftRightIcon.tag = !(leftRightIcon.tag as Boolean? ?: false)
            if (leftRightIcon.tag as Boolean) {
                leftRightIcon.setImageResource(R.drawable.ic_mirror_leftright)
                // The same tint is applied in both branches, right after the drawable is swapped.
                ImageViewCompat.setImageTintList(leftRightIcon, ColorStateList.valueOf(iconColor))
                activity.promoterView.isFlipHorizontal = true
            } else {
                leftRightIcon.setImageResource(R.drawable.ic_mirror_leftright_disabled)
                ImageViewCompat.setImageTintList(leftRightIcon, ColorStateList.valueOf(iconColor))
                activity.promoterView.isFlipHorizontal = false
            }
        }
        leftRightColumn.addView(leftRightIcon)
        // layoutParams is only non-null after addView, which fills it with the parent's default
        // params; the cast therefore depends on the parent type, here LinearLayout. The same
        // add-then-cast order is used for every view below, and reordering it would make the cast
        // fail on null.
        leftRightIcon.layoutParams = (leftRightIcon.layoutParams as LinearLayout.LayoutParams).apply {
            width = 48.dp
            height = 48.dp
            bottomMargin = 4.dp
        }
        val leftRightLabel = TextView(leftRightColumn.context)
        leftRightLabel.text = "左右翻转"
        leftRightLabel.setTextColor(iconColor)
        leftRightColumn.addView(leftRightLabel)
        leftRightLabel.layoutParams = (leftRightLabel.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        mirrorRow.addView(leftRightColumn)

        val upDownColumn = _LinearLayout(mirrorRow.context)
        upDownColumn.orientation = LinearLayout.VERTICAL
        upDownColumn.gravity = Gravity.CENTER_HORIZONTAL
        val upDownIcon = ImageView(upDownColumn.context)
        upDownIcon.setImageResource(R.drawable.ic_mirror_updown_disabled)
        upDownIcon.setOnClickListener {
            // Same tag-based toggle as the left-right icon, driving isFlipVertical instead.
            upDownIcon.tag = !(upDownIcon.tag as Boolean? ?: false)
            if (upDownIcon.tag as Boolean) {
                upDownIcon.setImageResource(R.drawable.ic_mirror_updown)
                ImageViewCompat.setImageTintList(upDownIcon, ColorStateList.valueOf(iconColor))
                activity.promoterView.isFlipVertical = true
            } else {
                upDownIcon.setImageResource(R.drawable.ic_mirror_updown_disabled)
                ImageViewCompat.setImageTintList(upDownIcon, ColorStateList.valueOf(iconColor))
                activity.promoterView.isFlipVertical = false
            }
        }
        upDownColumn.addView(upDownIcon)
        upDownIcon.layoutParams = (upDownIcon.layoutParams as LinearLayout.LayoutParams).apply {
            width = 48.dp
            height = 48.dp
            bottomMargin = 4.dp
        }
        val upDownLabel = TextView(upDownColumn.context)
        upDownLabel.text = "上下翻转"
        upDownLabel.setTextColor(iconColor)
        upDownColumn.addView(upDownLabel)
        upDownLabel.layoutParams = (upDownLabel.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        mirrorRow.addView(upDownColumn)
        // The left margin puts 16.dp of space between the two mirror columns; the first column
        // keeps the default wrap-content params.
        upDownColumn.layoutParams = (upDownColumn.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            height = LinearLayout.LayoutParams.WRAP_CONTENT
            leftMargin = 16.dp
        }
        content.addView(mirrorRow)

        // Text size
        val textSizeRow = _FlexboxLayout(content.context)
        flexboxItemStyle(textSizeRow)
        // Declared before the buttons so their click listeners can refer to the value view, which
        // is only created and assigned further down; the listeners run on taps, after that
        // assignment.
        var textSize: TextView? = null
        val textSizeLabel = TextView(textSizeRow.context)
        textSizeLabel.text = "字体大小"
        textSizeLabel.setTextColor(iconColor)
        textSizeRow.addView(textSizeLabel)
        val textSizeControls = _LinearLayout(textSizeRow.context)
        textSizeControls.gravity = Gravity.CENTER_VERTICAL
        val textSizeSub = ImageView(textSizeControls.context)
        textSizeSub.setImageResource(R.drawable.ic_num_sub)
        textSizeSub.setOnClickListener {
            // The label text is the only record of the current size; it is parsed back on every
            // tap instead of being read from promoterView.
            val value = textSize?.text.toString().toInt()
            // Steps by 2 and only shrinks while above 36. Starting from 40 it goes 38, 36 and
            // stops; starting from 41 it goes 39, 37, 35 and stops, so the floor depends on
            // parity.
            if (value > 36) {
                textSize?.text = (value - 2).toString()
                activity.promoterView.textSize = (value - 2).toFloat()
            }
        }
        textSizeControls.addView(textSizeSub)
        val textSizeValue = TextView(textSizeControls.context)
        textSize = textSizeValue
        textSizeValue.gravity = Gravity.CENTER
        textSizeValue.setTextColor(iconColor)
        // The float size is truncated for display: 40.7 shows as 40, and the next tap writes 38f
        // or 42f, dropping the fraction.
        textSizeValue.text = activity.promoterView.textSize.toInt().toString()
        textSizeControls.addView(textSizeValue)
        textSizeValue.layoutParams = (textSizeValue.layoutParams as LinearLayout.LayoutParams).apply {
            width = 64.dp
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        val textSizeAdd = ImageView(textSizeControls.context)
        textSizeAdd.setImageResource(R.drawable.ic_num_add)
        textSizeAdd.setOnClickListener {
            val value = textSize?.text.toString().toInt()
            // Grows by 2 only while below 86, so the ceiling is 86 from an even start and 87 from
            // an odd one.
            if (value < 86) {
                textSize?.text = (value + 2).toString()
                activity.promoterView.textSize = (value + 2).toFloat()
            }
        }
        textSizeControls.addView(textSizeAdd)
        textSizeRow.addView(textSizeControls)
        // The controls sit inside a FlexboxLayout, so their params are FlexboxLayout.LayoutParams;
        // MATCH_PARENT height lets the vertical-center gravity center the buttons within the 48.dp
        // row.
        textSizeControls.layoutParams = (textSizeControls.layoutParams as FlexboxLayout.LayoutParams).apply {
            width = FlexboxLayout.LayoutParams.WRAP_CONTENT
            height = FlexboxLayout.LayoutParams.MATCH_PARENT
        }
        content.addView(textSizeRow)
        textSizeRow.layoutParams = (textSizeRow.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = 48.dp
            // Only this first stepper row gets a top margin, spacing it from the mirror icons
            // above.
            topMargin = 8.dp
        }

        // Line padding, shown in dp
        val linePaddingRow = _FlexboxLayout(content.context)
        flexboxItemStyle(linePaddingRow)
        // Same forward reference as the text size stepper: assigned when the value view is created
        // below.
        var linePadding: TextView? = null
        val linePaddingLabel = TextView(linePaddingRow.context)
        linePaddingLabel.text = "行宽"
        linePaddingLabel.setTextColor(iconColor)
        linePaddingRow.addView(linePaddingLabel)
        val linePaddingControls = _LinearLayout(linePaddingRow.context)
        linePaddingControls.gravity = Gravity.CENTER_VERTICAL
        val linePaddingSub = ImageView(linePaddingControls.context)
        linePaddingSub.setImageResource(R.drawable.ic_num_sub)
        linePaddingSub.setOnClickListener {
            val value = linePadding?.text.toString().toInt()
            // The label counts in dp, 1..10, while promoterView.linePadding is in pixels. At
            // density 2.0, going from 3 down to 2 stores 4.
            if (value > 1) {
                linePadding?.text = (value - 1).toString()
                activity.promoterView.linePadding = ((value - 1).toFloat() * displayMetrics.density).toInt()
            }
        }
        linePaddingControls.addView(linePaddingSub)
        val linePaddingValue = TextView(linePaddingControls.context)
        linePadding = linePaddingValue
        linePaddingValue.gravity = Gravity.CENTER
        linePaddingValue.setTextColor(iconColor)
        // Converts the stored pixels back to dp and truncates: at density 2.0 a padding of 5
        // pixels shows as 2. If the result falls outside 1..10, each button still moves it only
        // while its own bound allows.
        linePaddingValue.text = (activity.promoterView.linePadding / displayMetrics.density)
            .toInt().toString()
        linePaddingControls.addView(linePaddingValue)
        linePaddingValue.layoutParams = (linePaddingValue.layoutParams as LinearLayout.LayoutParams).apply {
            width = 64.dp
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        val linePaddingAdd = ImageView(linePaddingControls.context)
        linePaddingAdd.setImageResource(R.drawable.ic_num_add)
        linePaddingAdd.setOnClickListener {
            val value = linePadding?.text.toString().toInt()
            // Grows by 1 only while below 10. The pixel value is truncated: at density 1.5, going
            // from 2 to 3 stores 4, because 3 times 1.5 is 4.5.
            if (value < 10) {
                linePadding?.text = (value + 1).toString()
                activity.promoterView.linePadding = ((value + 1).toFloat() * displayMetrics.density).toInt()
            }
        }
        linePaddingControls.addView(linePaddingAdd)
        linePaddingRow.addView(linePaddingControls)
        linePaddingControls.layoutParams = (linePaddingControls.layoutParams as FlexboxLayout.LayoutParams).apply {
            width = FlexboxLayout.LayoutParams.WRAP_CONTENT
            height = FlexboxLayout.LayoutParams.MATCH_PARENT
        }
        content.addView(linePaddingRow)
        linePaddingRow.layoutParams = (linePaddingRow.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = 48.dp
        }

        // Color of text not yet read
        val colorPendingRow = _FlexboxLayout(content.context)
        flexboxItemStyle(colorPendingRow)
        val colorPendingLabel = TextView(colorPendingRow.context)
        colorPendingLabel.text = "未读颜色"
        colorPendingLabel.setTextColor(iconColor)
        colorPendingRow.addView(colorPendingLabel)
        val colorPendingIcon = ImageView(colorPendingRow.context)
        // The swatch starts with the view's current colorPending.
        colorPendingIcon.background = circleDrawable(activity.promoterView.colorPending, iconColor)
        colorPendingRow.addView(colorPendingIcon)
        colorPendingIcon.layoutParams = (colorPendingIcon.layoutParams as FlexboxLayout.LayoutParams).apply {
            width = 32.dp
            height = 32.dp
        }
        // The whole row is clickable, not only the swatch. Dragging in the picker does nothing,
        // since the selection listener is empty; only the positive button applies the color, and
        // the negative button leaves everything unchanged.
        colorPendingRow.setOnClickListener {
            ColorPickerDialogBuilder
                .with(it.context)
                .setTitle("选择颜色")
                .initialColor(activity.promoterView.colorPending)
                .setOnColorSelectedListener { _ -> }
                .lightnessSliderOnly()
                .showColorPreview(false)
                .setPositiveButton("确定") { _, selected, _ ->
                    colorPendingIcon.background = circleDrawable(selected, iconColor)
                    // The swatch and the view property are both set from the same selected int, so
                    // they stay in step.
                    activity.promoterView.colorPending = selected
                }
                .setNegativeButton("取消") { _, _ -> }
                .build().show()
        }
        content.addView(colorPendingRow)
        colorPendingRow.layoutParams = (colorPendingRow.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = 48.dp
        }

        // Color of the current text
        val colorCurrentRow = _FlexboxLayout(content.context)
        flexboxItemStyle(colorCurrentRow)
        val colorCurrentLabel = TextView(colorCurrentRow.context)
        colorCurrentLabel.text = "当前颜色"
        colorCurrentLabel.setTextColor(iconColor)
        colorCurrentRow.addView(colorCurrentLabel)
        val colorCurrentIcon = ImageView(colorCurrentRow.context)
        colorCurrentIcon.background = circleDrawable(activity.promoterView.colorCurrent, iconColor)
        colorCurrentRow.addView(colorCurrentIcon)
        colorCurrentIcon.layoutParams = (colorCurrentIcon.layoutParams as FlexboxLayout.LayoutParams).apply {
            width = 32.dp
            height = 32.dp
        }
        // Same picker flow as the pending color row, reading and writing colorCurrent.
        colorCurrentRow.setOnClickListener {
            ColorPickerDialogBuilder
                .with(it.context)
                .setTitle("选择颜色")
                .initialColor(activity.promoterView.colorCurrent)
                .setOnColorSelectedListener { _ -> }
                .lightnessSliderOnly()
                .showColorPreview(false)
                .setPositiveButton("确定") { _, selected, _ ->
                    colorCurrentIcon.background = circleDrawable(selected, iconColor)
                    activity.promoterView.colorCurrent = selected
                }
                .setNegativeButton("取消") { _, _ -> }
                .build().show()
        }
        content.addView(colorCurrentRow)
        colorCurrentRow.layoutParams = (colorCurrentRow.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = 48.dp
        }

        // Background color
        val colorBackgroundRow = _FlexboxLayout(content.context)
        flexboxItemStyle(colorBackgroundRow)
        val colorBackgroundLabel = TextView(colorBackgroundRow.context)
        colorBackgroundLabel.text = "背景颜色"
        colorBackgroundLabel.setTextColor(iconColor)
        colorBackgroundRow.addView(colorBackgroundLabel)
        val colorBackgroundIcon = ImageView(colorBackgroundRow.context)
        colorBackgroundIcon.background = circleDrawable(Color.BLACK, iconColor)
        colorBackgroundRow.addView(colorBackgroundIcon)
        colorBackgroundIcon.layoutParams = (colorBackgroundIcon.layoutParams as FlexboxLayout.LayoutParams).apply {
            width = 32.dp
            height = 32.dp
        }
        // The picker starts from colorBackgroundActivity and writes the confirmed choice back to
        // it, redrawing the swatch as well.
        colorBackgroundRow.setOnClickListener {
            ColorPickerDialogBuilder
                .with(it.context)
                .setTitle("选择颜色")
                .initialColor(activity.promoterView.colorBackgroundActivity)
                .setOnColorSelectedListener { _ -> }
                .lightnessSliderOnly()
                .showColorPreview(false)
                .setPositiveButton("确定") { _, selected, _ ->
                    colorBackgroundIcon.background = circleDrawable(selected, iconColor)
                    activity.promoterView.colorBackgroundActivity = selected
                }
                .setNegativeButton("取消") { _, _ -> }
                .build().show()
        }
        content.addView(colorBackgroundRow)
        colorBackgroundRow.layoutParams = (colorBackgroundRow.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = 48.dp
        }

        // Reading speed
        val speedRow = _FlexboxLayout(content.context)
        flexboxItemStyle(speedRow)
        val speedLabel = TextView(speedRow.context)
        speedLabel.text = "语速"
        speedLabel.setTextColor(iconColor)
        speedRow.addView(speedLabel)
        val speedBar = SeekBar(speedRow.context)
        // The bar is handed to the activity, so code outside this drawer can reach it.
        activity.seekBar = speedBar
        // MULTIPLY blends each pixel of the progress drawable with the given color, tinting the
        // track.
        speedBar.progressDrawable.setColorFilter(PorterDuffColorFilter(Color.parseColor("#F94D44"), PorterDuff.Mode.MULTIPLY))
        // SeekBar's default maximum is 100, so 50 sits mid-range and the line below sends 50 times
        // 1.5 plus 150, which is 225, to reCalc before the user touches anything.
        speedBar.progress = 50
        // Progress 0..100 maps to a speed of 150..300
        activity.promoterView.reCalc((speedBar.progress * 1.5).toInt() + 150)
        speedBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs on every change, whether or not it comes from the user, since fromUser is
                // ignored. Progress 33 gives 49.5, truncated to 49, plus 150, which is 199.
                activity.promoterView.reCalc((progress * 1.5).toInt() + 150)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // read() is called only when isPlaying() is true on release; while not playing, a drag
            // only changes the value passed to reCalc.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (activity.promoterView.isPlaying()) {
                    activity.promoterView.read()
                }
            }
        })
        speedRow.addView(speedBar)
        speedBar.layoutParams = (speedBar.layoutParams as FlexboxLayout.LayoutParams).apply {
            // Fixed 180.dp width; with space-between, the label is pushed to one edge and the bar
            // to the other.
            width = 180.dp
            height = FlexboxLayout.LayoutParams.WRAP_CONTENT
        }
        content.addView(speedRow)
        speedRow.layoutParams = (speedRow.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = 48.dp
        }

        // ScrollView is a FrameLayout, so addView gives the content FrameLayout.LayoutParams,
        // which is why the cast below uses that type.
        scrollView.addView(content)
        content.layoutParams = (content.layoutParams as FrameLayout.LayoutParams).apply {
            width = FrameLayout.LayoutParams.WRAP_CONTENT
            height = FrameLayout.LayoutParams.WRAP_CONTENT
        }

        ui.addView(scrollView)
        // Because its gravity is END, DrawerLayout treats the scroll view as a drawer that slides
        // in from the end edge; its 320.dp width matches the content's minimum width.
        scrollView.layoutParams = (scrollView.layoutParams as DrawerLayout.LayoutParams).apply {
            width = 320.dp
            height = DrawerLayout.LayoutParams.WRAP_CONTENT
            gravity = Gravity.END
        }
    }
}

/*
 * Shows a popup color picker that starts at defaultColor, offers alpha but no brightness control,
 * and passes the chosen color int to onColorPicked.
 */
package com.talnolin.promoter.ext

import android.content.Context
import top.defaults.colorpicker.ColorPickerPopup

/**
 * 打开颜色选择器
 */
inline fun Context.pickColor(defaultColor: Int, crossinline onColorPicked: (Int) -> Unit) {
    // crossinline is required because the lambda is called from inside an anonymous observer
    // object, where a non-local return is not allowed.
    ColorPickerPopup.Builder(this)
        .initialColor(defaultColor)
        .enableBrightness(false)
        .enableAlpha(true)
        .okTitle("选择颜色")
        .cancelTitle("取消")
        .showIndicator(true)
        .build()
        .show(object : ColorPickerPopup.ColorPickerObserver() {
            override fun onColorPicked(color: Int) {
                onColorPicked(color)
            }
        })
}

/*
 * Converts dp and sp to pixels using the system display metrics. It also tests whether the
 * screen's aspect ratio is at least 1.97, and caches that result in two file-level flags.
 */
package com.talnolin.promoter.ext

import android.app.Activity
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics

private var checkResult = false
private var hasCheck = false

/**
 * The number is truncated to Int before scaling, so 16.dp at density 2.75 gives 44.
 */
val Number.dp: Int
    get() = (this.toInt() * Resources.getSystem().displayMetrics.density).toInt()

val Number.sp: Int
    get() = (this.toInt() * Resources.getSystem().displayMetrics.scaledDensity).toInt()

val displayMetrics: DisplayMetrics
    get() = Resources.getSystem().displayMetrics

/**
 * 判断是否为全面屏设备（长宽比不小于1.97），结果只计算一次
 */
fun Activity.isAllScreenDevice(): Boolean {
    if (!hasCheck) {
        val point = Point()
        windowManager.defaultDisplay.getRealSize(point)
        // Using min and max makes the ratio the same in portrait and landscape.
        val min = Math.min(point.x, point.y)
        val max = Math.max(point.x, point.y)
        hasCheck = true
        // A 1080x2160 screen gives 2.0, so true. A 1080x1920 screen gives about 1.78, so false.
        checkResult = max.toFloat() / min >= 1.97f
    }
    return checkResult
}

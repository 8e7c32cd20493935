package com.talnolin.promoter.ext

import android.graphics.drawable.GradientDrawable

import androidx.annotation.ColorInt

/**
 * Circle drawable, Ex. to make a circle imageView.
 */
fun circleDrawable(@ColorInt fillColor: Int, @ColorInt strokeColor: Int = fillColor) =
    GradientDrawable().apply {
        setColor(fillColor)
        shape = GradientDrawable.OVAL
        // The stroke is one dp wide in pixels; with the default stroke color the outline matches
        // the fill.
        setStroke(1.dp, strokeColor)
    }

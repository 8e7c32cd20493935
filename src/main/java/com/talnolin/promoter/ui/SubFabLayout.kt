/*
 * Vertical pair of a white-tinted floating action button above a centered label, both built in
 * init with fixed ids; the lazy floatingActionButton and textView properties find them by those
 * ids on first access.
 */
package com.talnolin.promoter.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.talnolin.promoter.R
import com.talnolin.promoter.ext._LinearLayout
import com.talnolin.promoter.ext.dp

class SubFabLayout
@JvmOverloads constructor(context: Context,
                          attrs: AttributeSet? = null,
                          defStyle: Int = 0) : _LinearLayout(context, attrs, defStyle) {
    init {
        orientation = VERTICAL

        val fab = FloatingActionButton(context).apply {
            id = R.id.fab
            backgroundTintList = ColorStateList.valueOf(resources.getColor(android.R.color.white))
        }
        addView(fab)
        fab.layoutParams = (fab.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

        val label = TextView(context).apply {
            id = android.R.id.text1
            gravity = Gravity.CENTER
        }
        addView(label)
        label.layoutParams = (label.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            // Full width with a 32.dp height lets the centered text sit under the button.
            height = 32.dp
        }
    }

    // findViewById searches only this layout's subtree, so several SubFabLayouts on one screen
    // each find their own button and label.
    val floatingActionButton by lazy { findViewById<FloatingActionButton>(R.id.fab) }
    val textView by lazy { findViewById<TextView>(android.R.id.text1) }
}

/*
 * Extends DrawerLayout with child helpers: a layoutParams extension sets width and height, then
 * runs a scope block on the params, and setPadding applies one value to all four sides.
 */
package com.talnolin.promoter.ext

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout

open class _DrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : DrawerLayout(context, attrs, defStyle) {
    inline fun <T : View> T.layoutParams(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT, scope: DrawerLayout.LayoutParams.() -> Unit = {}) {

        // The cast throws unless the view already holds DrawerLayout.LayoutParams.
        val params = this.layoutParams as DrawerLayout.LayoutParams
        params.width = width
        params.height = height
        params.scope()
        this.layoutParams = params
    }

    fun setPadding(value: Int) {
        setPadding(value, value, value, value)
    }

    fun getPadding(): Int {
        return 0
    }
}

/*
 * Open LinearLayout subclass with the standard view constructors and a padding property that sets
 * all four sides to one value but reads back only the left padding.
 */
package com.talnolin.promoter.ext

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class _LinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    // The same padding on all four sides.
    var padding: Int
        get() = paddingLeft
        set(value) = setPadding(value, value, value, value)
}

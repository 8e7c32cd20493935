/*
 * Open FlexboxLayout subclass with the standard view constructors, usable from code or XML.
 */
package com.talnolin.promoter.ext

import android.content.Context
import android.util.AttributeSet
import com.google.android.flexbox.FlexboxLayout

open class _FlexboxLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FlexboxLayout(context, attrs, defStyle)

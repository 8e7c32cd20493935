/*
 * Open FrameLayout subclass with the standard view constructors, usable from code or XML.
 */
package com.talnolin.promoter.ext

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class _FrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle)

/*
 * Open ScrollView subclass with the standard view constructors, usable from code or XML.
 */
package com.talnolin.promoter.ext

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

open class _ScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ScrollView(context, attrs, defStyle)

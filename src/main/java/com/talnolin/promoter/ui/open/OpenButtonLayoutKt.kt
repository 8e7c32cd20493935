@file:JvmName("OpenButtonLayoutKt")

package com.talnolin.promoter.ui.open

import android.view.ViewGroup

inline fun ViewGroup.openButtonLayout(init: OpenButtonLayout.() -> Unit): OpenButtonLayout {
    val layout = OpenButtonLayout(context)
    // The layout is configured before attaching. addView without params uses the parent's default
    // layout params.
    layout.init()
    addView(layout)
    return layout
}

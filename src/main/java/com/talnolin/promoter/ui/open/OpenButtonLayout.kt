/*
 * Builds two equal-weight mode buttons, promoter and recorder, each an icon, a thin divider and a
 * label on a light grey strip. Both buttons are lazy but read in init, so they exist once the
 * layout is constructed. openButtonLayout builds the layout, runs the caller's block, then
 * attaches it.
 */
package com.talnolin.promoter.ui.open

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnolin.promoter.R
import com.talnolin.promoter.ext._LinearLayout
import com.talnolin.promoter.ext.dp

class OpenButtonLayout(context: Context) : _LinearLayout(context) {
    /**
     * Because init reads this lazy property, it is created during construction, so callers get the
     * instance already added to this layout.
     */
    val btnPromoter: View by lazy { Button(context, R.drawable.ic_telepromoter, R.string.mode_promoter) }
    val btnRecorder: View by lazy { Button(context, R.drawable.ic_record, R.string.mode_recorder) }

    init {
        // Equal weights split leftover space evenly, and the 4 dp inner margins leave 8 dp between
        // the buttons. minimumHeight is not a LayoutParams property, so it sets this layout's own
        // minimum height.
        addView(btnPromoter, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            minimumHeight = 64.dp
            weight = 1f
            marginStart = 16.dp
            marginEnd = 4.dp
        })
        addView(btnRecorder, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            minimumHeight = 64.dp
            weight = 1f
            marginStart = 4.dp
            marginEnd = 16.dp
        })
    }

    class Button(context: Context, imgRes: Int, textRes: Int): _LinearLayout(context) {
        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER
            minimumHeight = 48.dp
            setBackgroundColor(Color.parseColor("#efefef"))

            addView(ImageView(context).apply {
                setImageResource(imgRes)
            })

            addView(View(context).apply {
                // Alpha 0x7f makes the 1 by 8 dp separator half-transparent black.
                setBackgroundColor(0x7f000000)
            }, LinearLayout.LayoutParams(1.dp, 8.dp).apply {
                marginStart = 8.dp
                marginEnd = 8.dp
            })

            addView(TextView(context).apply {
                setText(textRes)
                setTextColor(Color.parseColor("#666666"))
            })
        }
    }
}

inline fun ViewGroup.openButtonLayout(init: OpenButtonLayout.() -> Unit): OpenButtonLayout {
    val layout = OpenButtonLayout(context)
    // The caller's block runs before addView, so the layout is configured before it is attached.
    layout.init()
    addView(layout)
    return layout
}

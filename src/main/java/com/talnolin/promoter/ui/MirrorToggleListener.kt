/*
 * Mirrors the activity's reverse layout horizontally on each click and updates the icon to show
 * whether mirroring is on.
 */
package com.talnolin.promoter.ui

import android.view.View
import android.widget.ImageView

import com.talnolin.promoter.R

internal class MirrorToggleListener(
    private val imageView: ImageView,
    private val activity: PromoterActivity,
    private val drawerTextColor: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Negating keeps the magnitude, so a scale of 1 becomes -1, and the next click restores it
        // to 1.
        activity.layoutReverse.scaleX = -activity.layoutReverse.scaleX
        imageView.setImageResource(
            if (activity.layoutReverse.scaleX < 0) R.drawable.ic_mirror_leftright_enabled else R.drawable.ic_mirror_leftright_disabled
        )
    }
}

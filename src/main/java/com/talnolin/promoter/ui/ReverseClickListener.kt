package com.talnolin.promoter.ui

import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.talnolin.promoter.R

/** Mirrors the reverse layout vertically and swaps the icon between its enabled and disabled states. */
internal class ReverseClickListener(
		private val imageView: ImageView,
		private val activity: PromoterActivity,
		@ColorInt private val drawerTextColor: Int
) : View.OnClickListener {
	/**
	 * Each click toggles the state, so two clicks restore the original orientation.
	 */
	override fun onClick(view: View) {
		activity.layoutReverse.scaleY = -activity.layoutReverse.scaleY
		// A negative scale means the layout is mirrored, which shows the enabled icon.
		imageView.setImageResource(if (activity.layoutReverse.scaleY < 0.0f) R.drawable.ic_mirror_updown_enabled else R.drawable.ic_mirror_updown_disabled)
	}
}

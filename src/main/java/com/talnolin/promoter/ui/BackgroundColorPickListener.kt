package com.talnolin.promoter.ui

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.talnolin.promoter.ext.circleDrawable
import com.talnolin.promoter.ext.pickColor

/** Opens a color picker for the promoter background color and shows it in the preview circle. */
internal class BackgroundColorPickListener(
		private val ivColor: ImageView,
		private val activity: PromoterActivity,
		@ColorInt private val drawerTextColor: Int
) : View.OnClickListener {
	override fun onClick(view: View) {
		// The picker always opens at black. The background belongs to the view itself, so no
		// adapter refresh follows.
		activity.pickColor(Color.BLACK) { color ->
			activity.promoterView.setBackgroundColor(color)
			ivColor.background = circleDrawable(color, Color.parseColor("#5A5A5A"))
		}
	}
}

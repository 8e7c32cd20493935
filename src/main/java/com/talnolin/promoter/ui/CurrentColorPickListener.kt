package com.talnolin.promoter.ui

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.talnolin.promoter.ext.circleDrawable
import com.talnolin.promoter.ext.pickColor

/** Opens a color picker for the current-row color and shows the chosen color in the preview circle. */
internal class CurrentColorPickListener(
		private val ivColor: ImageView,
		private val activity: PromoterActivity,
		@ColorInt private val drawerTextColor: Int
) : View.OnClickListener {
	override fun onClick(view: View) {
		// The picker opens at the current row color.
		activity.pickColor(activity.promoterView.colorCurrent) { color ->
			activity.promoterView.colorCurrent = color
			// Rows are redrawn so they pick up the new color.
			activity.promoterView.adapter?.notifyDataSetChanged()
			// The preview is rebuilt from the stored value, so it matches what the rows use.
			ivColor.background = circleDrawable(activity.promoterView.colorCurrent, Color.parseColor("#5A5A5A"))
		}
	}
}

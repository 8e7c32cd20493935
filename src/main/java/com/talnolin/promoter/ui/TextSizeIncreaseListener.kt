/*
 * Click handler that raises the text size by one from the label value, updates the view and label,
 * and rebinds the rows; unlike the decrease path, it does not call reCalc.
 */
package com.talnolin.promoter.ui

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

/** Increases the text size and refreshes the adapter. */
internal class TextSizeIncreaseListener(
		private val tvNumber: TextView,
		private val activity: PromoterActivity,
		@ColorInt private val drawerTextColor: Int
) : View.OnClickListener {
	override fun onClick(view: View) {
		// "12" gives 13; any label below 3 is lifted to 4 by the floor.
		val newSize = (tvNumber.text.toString().toFloat() + 1f).coerceAtLeast(4f)
		activity.promoterView.textSize = newSize
		tvNumber.text = activity.promoterView.textSize.toInt().toString()
		activity.promoterView.adapter?.notifyDataSetChanged()
	}
}

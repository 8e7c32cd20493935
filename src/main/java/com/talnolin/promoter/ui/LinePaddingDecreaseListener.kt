/*
 * Click handler that lowers the line padding by one, reading the current value from the number
 * label and writing the new value back to both the label and the promoter view.
 */
package com.talnolin.promoter.ui

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.talnolin.promoter.ext.dp

/** Reduces the inter-line padding, keeping it at least 4. */
internal class LinePaddingDecreaseListener(
		private val tvNumber: TextView,
		private val activity: PromoterActivity,
		@ColorInt private val drawerTextColor: Int
) : View.OnClickListener {
	override fun onClick(view: View) {
		// The label text is the source value, e.g. "6" gives 5 and "4" stays 4 because of the
		// floor; non-numeric text makes toFloat throw.
		val newPadding = (tvNumber.text.toString().toFloat() - 1f).coerceAtLeast(4f)
		// The view gets the dp-converted value, while the label keeps the raw number.
		activity.promoterView.linePadding = newPadding.dp
		tvNumber.text = newPadding.toInt().toString()
		activity.promoterView.adapter?.notifyDataSetChanged()
	}
}

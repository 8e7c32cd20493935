/*
 * Click handler that raises the line padding by one, reading the value from the number label and
 * updating the label, the promoter view and the list rows.
 */
package com.talnolin.promoter.ui

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.talnolin.promoter.ext.dp

/** Increases the inter-line padding. */
internal class LinePaddingIncreaseListener(
		private val tvNumber: TextView,
		private val activity: PromoterActivity,
		@ColorInt private val drawerTextColor: Int
) : View.OnClickListener {
	override fun onClick(view: View) {
		// "7" gives 8; the floor of 1 only changes the result when the label holds something below
		// 0, e.g. "-3" gives 1.
		val newPadding = (tvNumber.text.toString().toFloat() + 1f).coerceAtLeast(1f)
		activity.promoterView.linePadding = newPadding.dp
		tvNumber.text = newPadding.toInt().toString()
		// Rebinds every row so the new padding is laid out.
		activity.promoterView.adapter?.notifyDataSetChanged()
	}
}

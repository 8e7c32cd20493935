/*
 * Click handler that lowers the text size by one, updates the view and its label, recalculates
 * using the seek bar position, and then rebinds the rows.
 */
package com.talnolin.promoter.ui

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.talnolin.promoter.ext.reCalc

/** Reduces the text size (lower bound 4), recalculates the view and refreshes the adapter. */
internal class TextSizeDecreaseListener(
		private val tvNumber: TextView,
		private val activity: PromoterActivity,
		@ColorInt private val drawerTextColor: Int
) : View.OnClickListener {
	override fun onClick(view: View) {
		// "12" gives 11, and "4" stays 4 because of the floor.
		val newSize = (tvNumber.text.toString().toFloat() - 1f).coerceAtLeast(4f)
		activity.promoterView.textSize = newSize
		// The label is read back from the view after the new size is set.
		tvNumber.text = activity.promoterView.textSize.toInt().toString()
		// Same progress mapping as the seek bar listener, e.g. progress 10 gives 165; a null
		// seekBar makes !! throw.
		activity.promoterView.reCalc(150 + (activity.seekBar!!.progress * 1.5).toInt())
		activity.promoterView.adapter?.notifyDataSetChanged()
	}
}

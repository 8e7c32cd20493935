/*
 * Seek bar listener that turns each progress value into a number passed to reCalc on the promoter
 * view; the touch start and stop callbacks do nothing.
 */
package com.talnolin.promoter.ui

import android.widget.SeekBar
import androidx.annotation.ColorInt
import com.talnolin.promoter.ext.reCalc

/**
 * Recalculates the promoter view as the user drags the seek bar.
 */
class PromoterSeekBarListener(
		private val activity: PromoterActivity,
		@ColorInt private val drawerTextColor: Int
) : SeekBar.OnSeekBarChangeListener {
	override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
		// fromUser is ignored, so code-driven changes also recalculate; progress 0 gives 150, 3
		// gives 154 (4.5 truncated), and 100 gives 300.
		activity.promoterView.reCalc((progress * 1.5).toInt() + 150)
	}

	override fun onStartTrackingTouch(seekBar: SeekBar) {}
	override fun onStopTrackingTouch(seekBar: SeekBar) {}
}

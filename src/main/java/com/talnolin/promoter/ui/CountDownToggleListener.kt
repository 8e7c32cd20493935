package com.talnolin.promoter.ui

import android.view.View
import com.talnolin.promoter.ext._DrawerLayout
import com.talnolin.promoter.ext._RelativeLayout

/** Starts the countdown when the promoter is not running, otherwise resets it. */
internal class CountDownToggleListener(
		private val relativeLayout: _RelativeLayout,
		private val drawerLayout: _DrawerLayout,
		private val activity: PromoterActivity
) : View.OnClickListener {
	override fun onClick(view: View) {
		// The same click starts the countdown or resets it, depending on the run flag.
		if (!activity.promoterView.isRunEnabled) {
			activity.countDown()
		} else {
			activity.resetCountDown()
		}
	}
}

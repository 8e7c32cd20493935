/*
 * Touch handler whose return value depends only on whether the promoter view is running.
 */
package com.talnolin.promoter.ui

import android.view.MotionEvent
import android.view.View
import com.talnolin.promoter.ext._DrawerLayout

/** Consumes touches while the promoter is not running. */
internal class DrawerTouchBlockListener(
		private val drawerLayout: _DrawerLayout,
		private val activity: PromoterActivity
) : View.OnTouchListener {
	/**
	 * Returning true consumes the event: while not running every touch is swallowed, and while
	 * running false lets it pass on.
	 */
	override fun onTouch(view: View, event: MotionEvent): Boolean = !activity.promoterView.isRunEnabled
}

package com.talnolin.promoter.ui

import android.view.MotionEvent
import android.view.View
import com.talnolin.promoter.ext._DrawerLayout

/** Closes the drawers on touch down and consumes that event. */
internal class DrawerCloseOnTouchListener(private val drawerLayout: _DrawerLayout) : View.OnTouchListener {
	override fun onTouch(view: View, event: MotionEvent): Boolean {
		// Only the down event closes the drawers and is consumed. Other actions return false and
		// stay unhandled here.
		if (event.action == MotionEvent.ACTION_DOWN) {
			drawerLayout.closeDrawers()
			return true
		}
		return false
	}
}

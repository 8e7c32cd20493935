/*
 * Click handler that ends the promoter activity by calling finish on the activity it was given.
 */
package com.talnolin.promoter.ui

import android.view.View
import com.talnolin.promoter.ext._DrawerLayout

/** Finishes the activity. */
internal class DrawerFinishListener(
		private val drawerLayout: _DrawerLayout,
		private val activity: PromoterActivity
) : View.OnClickListener {
	override fun onClick(view: View) {
		activity.finish()
	}
}

/*
 * Click handler that opens the drawer on the right edge of the shared drawer layout.
 */
package com.talnolin.promoter.ui

import android.view.Gravity
import android.view.View
import com.talnolin.promoter.ext._DrawerLayout

/** Opens the right-hand config drawer. */
internal class DrawerOpenListener(
		private val drawerLayout: _DrawerLayout,
		private val activity: PromoterActivity
) : View.OnClickListener {
	override fun onClick(view: View) {
		// RIGHT is an absolute side, so right-to-left layouts do not flip it to the left.
		drawerLayout.openDrawer(Gravity.RIGHT)
	}
}

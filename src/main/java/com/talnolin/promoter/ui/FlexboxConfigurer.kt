package com.talnolin.promoter.ui

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent

/**
 * Spreads the drawer's flexbox items with space between them and centers them on the cross axis.
 */
internal object FlexboxConfigurer : (FlexboxLayout) -> Unit {
	/**
	 * Holds no state, so a single shared instance can configure any number of layouts.
	 */
	override fun invoke(layout: FlexboxLayout) {
		layout.justifyContent = JustifyContent.SPACE_BETWEEN
		layout.alignItems = AlignItems.CENTER
	}
}

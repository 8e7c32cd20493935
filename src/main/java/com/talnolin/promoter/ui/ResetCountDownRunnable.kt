/*
 * Runnable asking promoterView's adapter, when it has one, to redraw item 0.
 */
package com.talnolin.promoter.ui

import com.talnolin.promoter.PromoterView

class ResetCountDownRunnable(private val promoterView: PromoterView) : Runnable {

    override fun run() {
        promoterView.adapter?.notifyItemChanged(0)
    }
}

package com.talnolin.promoter.ext

import com.talnolin.promoter.PromoterView

// Derives the scrolling interval from the text amount, text size and line padding
fun PromoterView.reCalc(textCount: Int) {
    // Line count is textCount divided by characters per line (width / textSize).
    scrollingTime = (autoPollTask.STEP / ((textSize + linePadding) * (textCount / (width / textSize)) / 60) * 100).toLong()
}

/*
 * Runs a stopwatch on a Handler that counts hundredths of a second, re-posting its tick every 10
 * ms and writing mm:ss:hh into an optional TextView. start resets and runs, pause cancels pending
 * ticks, resume continues from the count, and stop clears it.
 */
package com.talnolin.promoter.ext

import android.os.Handler
import android.widget.TextView

class StopWatchController(var textView: TextView?, private val handler: Handler = Handler()) {
    var time = 0
    var isRunning = false

    private fun padZero(num: Number, length: Int): String {
        return num.toString().padStart(length, '0')
    }

    private fun getTimeText(): String {
        // time is in hundredths, so 12345 gives 2 minutes, 3 seconds and 45 hundredths, shown as
        // 02:03:45.
        val m = time / 6000
        val s = (time / 100) % 60
        val ms = time % 100

        return "${padZero(m, 2)}:${padZero(s, 2)}:${padZero(ms, 2)}"
    }

    fun start() {
        if (isRunning.not()) {
            time = 0
            startTime()
        }
    }

    fun stop() {
        time = 0
        textView?.text = "00:00:00"
        handler.removeCallbacksAndMessages(null)
        isRunning = false
    }

    fun pause() {
        handler.removeCallbacksAndMessages(null)
        isRunning = false
    }

    fun resume() {
        startTime()
        isRunning = true
    }

    private fun startTime() {
        // The isRunning guard keeps a second tick loop from being posted.
        if (isRunning.not()) {
            isRunning = true
            handler.post(object : Runnable {
                override fun run() {
                    time++
                    textView?.text = getTimeText()
                    handler.postDelayed(this, 10)
                }
            })
        }
    }
}

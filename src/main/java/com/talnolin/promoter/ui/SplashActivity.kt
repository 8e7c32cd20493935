package com.talnolin.promoter.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    // Created with the activity on the main thread, so the delayed block runs on its looper.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing means Back from the main screen does not return to the splash, which shows
            // for 1000 ms.
            finish()
        }, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash early, as with Back, opens nothing.
        handler.removeCallbacksAndMessages(null)
    }
}

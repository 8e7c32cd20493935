package com.talnolin.promoter.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.talnolin.promoter.ext.fillIntentArguments

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created inside onCreate, so the delayed block runs on the main thread's looper.
        val handler = Handler()
        handler.postDelayed({
            startActivity(Intent(this, MainActivity::class.java)
                              .fillIntentArguments(emptyArray())
                              .fillIntentArguments(emptyArray()))
            // Finishing means Back from the main screen does not return to the splash, which shows
            // for 1000 ms.
            finish()
        }, 1000)
    }
}

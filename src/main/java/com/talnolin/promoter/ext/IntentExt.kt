package com.talnolin.promoter.ext

import android.content.Intent

/**
 * Puts each (name, value) pair into the intent's extras as a String, which the screens read with
 * getStringExtra, and returns the intent.
 */
fun Intent.fillIntentArguments(vararg params: Pair<String, Any?>): Intent {
    params.forEach { (name, value) -> putExtra(name, value?.toString()) }
    return this
}

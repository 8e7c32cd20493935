package com.talnolin.promoter.ext

import android.content.Intent

/**
 * Puts each (name, value) pair into the intent's extras as a String, which the screens read with
 * getStringExtra, and returns the intent.
 */
fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    params.forEach { (name, value) -> intent.putExtra(name, value?.toString()) }
    return intent
}

@JvmName("fillIntentArgumentArray")
fun Intent.fillIntentArguments(params: Array<out Pair<String, Any?>>) = fillIntentArguments(this, params)

@JvmName("fillIntentArgumentPairs")
fun Intent.fillIntentArguments(vararg params: Pair<String, Any?>) = fillIntentArguments(this, params)

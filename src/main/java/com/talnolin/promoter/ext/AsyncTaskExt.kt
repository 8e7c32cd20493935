/*
 * Wraps a lambda in an AsyncTaskKt whose background step sends exceptions to the error callback
 * instead of throwing.
 */
package com.talnolin.promoter.ext

/**
 * 在子线程中运行
 */
fun <T> doAsync(handler: () -> T?) = object : AsyncTaskKt<T>(handler) {
    override fun doInBackground(vararg params: Void?): T? {
        return try {
            handler()
        } catch (e: Exception) {
            // Runs on the worker thread, and the null return still lets onPostExecute fire with
            // null.
            onErrorCallback?.invoke(e)
            null
        }
    }
}

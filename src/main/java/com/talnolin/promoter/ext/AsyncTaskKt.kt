/*
 * Adapts AsyncTask to chained callbacks: onPost and onError store lambdas and return the same
 * task, and the result reaches onPost on the main thread. The callbacks are read only when the
 * task runs, so set them before execute. The task does not start itself.
 */
package com.talnolin.promoter.ext

import android.os.AsyncTask

/**
 * 提供方便的AsyncTask封装
 *
 * AsyncTask的三个参数：
 * 1.启动任务执行的输入参数；
 * 2.后台任务执行的百分比；
 * 3.后台执行任务的返回值。
 */
abstract class AsyncTaskKt<T>(
        /**
         *  执行实际操作的函数
         */
        private val handler: () -> T?

) : AsyncTask<Void, Void, T>() {

    /**
     * onPostExecute的回调
     */
    private var onPostCallback: ((T?) -> Unit)? = null

    /**
     * onErrorCallback的回调
     */
    protected var onErrorCallback: ((Throwable) -> Unit)? = null

    fun onPost(callback: (T?) -> Unit): AsyncTaskKt<T> {
        onPostCallback = callback
        return this
    }

    fun onError(callback: (Throwable) -> Unit): AsyncTaskKt<T> {
        onErrorCallback = callback
        return this
    }

    /**
     * 将结果交给onPost的回调
     */
    override fun onPostExecute(result: T?) {
        onPostCallback?.invoke(result)
    }

}

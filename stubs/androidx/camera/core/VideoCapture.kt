// Stand-in for CameraX (androidx.camera), which is not served here with the old VideoCapture API
// and has no camera device to drive: plain classes with only the members this app calls.
package androidx.camera.core

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.util.Size
import java.util.concurrent.Executor

/**
 * Records nothing, as there is no camera: stopping a recording only adds the video's entry through
 * the output options' ContentResolver and reports the outcome on the executor given at the start.
 */
class VideoCapture private constructor() : UseCase() {

    private var recording = false
    private var outputFileOptions: OutputFileOptions? = null
    private var executor: Executor? = null
    private var callback: OnVideoSavedCallback? = null

    fun startRecording(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnVideoSavedCallback) {
        this.outputFileOptions = outputFileOptions
        this.executor = executor
        this.callback = callback
        recording = true
    }

    fun stopRecording() {
        if (!recording) return
        recording = false
        val options = outputFileOptions!!
        val executor = executor!!
        val callback = callback!!
        outputFileOptions = null
        this.executor = null
        this.callback = null
        val savedUri = try {
            options.contentResolver.insert(options.saveCollection, options.contentValues)
        } catch (e: Exception) {
            executor.execute { callback.onError(ERROR_FILE_IO, "Could not add the video entry", e) }
            return
        }
        if (savedUri == null) {
            executor.execute { callback.onError(ERROR_FILE_IO, "Could not add the video entry", null) }
        } else {
            executor.execute { callback.onVideoSaved(OutputFileResults(savedUri)) }
        }
    }

    interface OnVideoSavedCallback {
        fun onVideoSaved(outputFileResults: OutputFileResults)

        fun onError(videoCaptureError: Int, message: String, cause: Throwable?)
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    class OutputFileOptions private constructor(
        internal val contentResolver: ContentResolver,
        internal val saveCollection: Uri,
        internal val contentValues: ContentValues
    ) {
        class Builder(
            private val contentResolver: ContentResolver,
            private val saveCollection: Uri,
            private val contentValues: ContentValues
        ) {
            fun build(): OutputFileOptions = OutputFileOptions(contentResolver, saveCollection, contentValues)
        }
    }

    class Builder {
        fun setTargetResolution(resolution: Size): Builder = this

        fun setVideoFrameRate(videoFrameRate: Int): Builder = this

        fun setBitRate(bitRate: Int): Builder = this

        fun build(): VideoCapture = VideoCapture()
    }

    private companion object {
        const val ERROR_FILE_IO = 1
    }
}

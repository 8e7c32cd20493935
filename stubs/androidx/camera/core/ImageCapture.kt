// Stand-in for CameraX (androidx.camera), which is not served here with the old VideoCapture API
// and has no camera device to drive: plain classes with only the members this app calls.
package androidx.camera.core

import android.util.Size

class ImageCapture private constructor(
    private val captureMode: Int,
    private val targetResolution: Size?
) : UseCase() {

    class Builder {
        private var captureMode = CAPTURE_MODE_MINIMIZE_LATENCY
        private var targetResolution: Size? = null

        fun setCaptureMode(captureMode: Int): Builder = apply { this.captureMode = captureMode }

        fun setTargetResolution(resolution: Size): Builder = apply { targetResolution = resolution }

        fun build(): ImageCapture = ImageCapture(captureMode, targetResolution)
    }

    companion object {
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
    }
}

// Stand-in for CameraX (androidx.camera), which is not served here with the old VideoCapture API
// and has no camera device to drive: plain classes with only the members this app calls.
package androidx.camera.core

import android.util.Size

class ImageCapture private constructor() : UseCase() {

    class Builder {
        fun setCaptureMode(captureMode: Int): Builder = this

        fun setTargetResolution(resolution: Size): Builder = this

        fun build(): ImageCapture = ImageCapture()
    }

    companion object {
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
    }
}

// Stand-in for CameraX (androidx.camera), which is not served here with the old VideoCapture API
// and has no camera device to drive: plain classes with only the members this app calls.
package androidx.camera.core

class Preview private constructor(private val targetAspectRatio: Int) : UseCase() {

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
    }

    /** Where the preview frames would be drawn; there is no camera here, so it is never fed. */
    interface SurfaceProvider

    class Builder {
        private var targetAspectRatio = AspectRatio.RATIO_16_9

        fun setTargetAspectRatio(aspectRatio: Int): Builder = apply { targetAspectRatio = aspectRatio }

        fun build(): Preview = Preview(targetAspectRatio)
    }
}

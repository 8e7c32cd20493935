// Stand-in for CameraX (androidx.camera), which is not served here with the old VideoCapture API
// and has no camera device to drive: plain classes with only the members this app calls.
package androidx.camera.core

class Preview private constructor() : UseCase() {

    /** There is no camera here, so no frames are drawn into the given provider. */
    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {}

    /** Where the preview frames would be drawn. */
    interface SurfaceProvider

    class Builder {
        fun setTargetAspectRatio(aspectRatio: Int): Builder = this

        fun build(): Preview = Preview()
    }
}

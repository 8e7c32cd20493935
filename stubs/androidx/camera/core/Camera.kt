// Stand-in for CameraX (androidx.camera), which is not served here with the old VideoCapture API
// and has no camera device to drive: plain classes with only the members this app calls.
package androidx.camera.core

/** A camera bound to a lifecycle with the given use cases. */
class Camera internal constructor(
    private val cameraSelector: CameraSelector,
    private val useCases: List<UseCase>
)

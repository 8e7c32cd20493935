// Stand-in for CameraX (androidx.camera), which is not served here with the old VideoCapture API
// and has no camera device to drive: plain classes with only the members this app calls.
package androidx.camera.core

/** Common base of the use cases a camera provider binds. */
abstract class UseCase internal constructor()

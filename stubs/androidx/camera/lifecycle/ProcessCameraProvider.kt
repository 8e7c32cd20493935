// Stand-in for CameraX (androidx.camera), which is not served here with the old VideoCapture API
// and has no camera device to drive: plain classes with only the members this app calls.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/** The process-wide provider; it keeps the use cases bound until unbindAll. */
class ProcessCameraProvider private constructor() {

    private val boundUseCases = mutableListOf<UseCase>()

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        synchronized(boundUseCases) {
            for (useCase in useCases) {
                if (useCase !in boundUseCases) boundUseCases.add(useCase)
            }
        }
        return Camera(cameraSelector, useCases.toList())
    }

    fun unbindAll() {
        synchronized(boundUseCases) { boundUseCases.clear() }
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}

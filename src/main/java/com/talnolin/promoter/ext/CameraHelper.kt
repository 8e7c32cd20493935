/*
 * Opens the camera with the fixed ID 1 through CameraManager and passes the opened CameraDevice to
 * the constructor's onCameraOpened lambda. Camera callbacks run on a private HandlerThread, which
 * starts lazily on the first openFrontCamera call, so onCameraOpened runs on that thread and not
 * on the main thread. A disconnect or an error closes the device. Call release to stop the thread
 * once camera work is done.
 */
package com.talnolin.promoter.ext

import android.content.Context
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.HandlerThread

/**
 * 相机辅助类。
 *
 */
class CameraHelper(
    val context: Context,
    val onCameraOpened: (CameraDevice) -> Unit = {}
) {

    /**
     * 获取CameraManager实例
     */
    private val cameraManager: CameraManager by lazy {
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /**
     * 前置相机的ID值
     */
    private val cameraId = 1

    /**
     * 相机连接的回调
     */
    private val stateCallback = object : CameraDevice.StateCallback() {

        override fun onOpened(camera: CameraDevice) {
            onCameraOpened(camera)
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
        }

    }


    /**
     * 分配线程来执行相机操作
     */
    private val backgroundThread = HandlerThread("CamBackground")

    /**
     * 根据[Looper]分配[Handler]实例，[HandlerThread.start] 必须在创建前调用[backgroundThread]
     */
    private val backgroundHandler by lazy {
        // This must run before reading looper, which stays null until the thread is alive.
        backgroundThread.start()
        Handler(backgroundThread.looper)
    }

    /**
     * 释放线程资源
     */
    @Throws(InterruptedException::class)
    fun release() {
        backgroundThread.quitSafely()
        // Blocks the caller until the thread has handled the messages already due and has ended.
        backgroundThread.join()
    }

    @Throws(CameraAccessException::class)
    fun openFrontCamera() {
        // openCamera returns at once; the outcome arrives later through stateCallback on
        // backgroundHandler's thread.
        cameraManager.openCamera(cameraId.toString(), stateCallback, backgroundHandler)
    }

}

/*
 * Shows a loaded text document beside a front-camera preview and records video while that text
 * scrolls. The three CameraX use cases are built as fields and bound to the activity lifecycle
 * from onCreate through a chain of lazy properties. initUI builds the whole view tree in code,
 * wires the preview surface and then loads the file (docx, pdf or plain text), passing the text to
 * promoterView through a callback. Recording starts in onScrollStarted and ends when the record
 * bar is tapped while running, or in onStop, which also finishes the activity.
 */
package com.talnolin.promoter.ui

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.contentValuesOf
import androidx.drawerlayout.widget.DrawerLayout
import com.google.common.util.concurrent.ListenableFuture
import com.talnolin.promoter.R
import com.talnolin.promoter.ext._DrawerLayout
import com.talnolin.promoter.ext._FrameLayout
import com.talnolin.promoter.ext._LinearLayout
import com.talnolin.promoter.ext._RelativeLayout
import com.talnolin.promoter.ext.dp
import com.talnolin.promoter.parser.parseDocx
import com.talnolin.promoter.parser.parsePdf
import java.io.File
import java.util.concurrent.Executors

class RecordActivity : PromoterActivity() {

  /**
   * The 16:9 ratio matches the 1920x1080 targets of the capture use cases below (1920 / 1080 = 16
   * / 9), so the preview frames the same field of view that gets recorded.
   */
  private val preview = Preview.Builder()
    .setTargetAspectRatio(AspectRatio.RATIO_16_9)
    .build()

  /**
   * Minimize-latency mode favours capture speed over image quality; this use case is bound with
   * the others in camera.
   */
  private val imageCapture = ImageCapture.Builder()
    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
    .setTargetResolution(Size(1920, 1080))
    .build()

  /**
   * The bit rate is 3 * 1024 * 1024 = 3,145,728 bits per second, so one minute of video comes to
   * roughly 23.6 million bytes at that rate, before audio and container overhead.
   */
  private val videoCapture = VideoCapture.Builder()
    .setTargetResolution(Size(1920, 1080))
    .setVideoFrameRate(25)
    .setBitRate(3 * 1024 * 1024)
    .build()

  /**
   * Lazy, so ProcessCameraProvider.getInstance runs only when first read, which happens in
   * onCreate through cameraProvider and camera.
   */
  private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> by lazy { ProcessCameraProvider.getInstance(this) }
  /**
   * get() blocks until the provider future completes.
   */
  private val cameraProvider: ProcessCameraProvider by lazy { cameraProviderFuture.get() }
  /**
   * Binds the front camera with all three use cases to this activity, so CameraX opens and closes
   * the camera as the lifecycle moves.
   */
  private val camera: Camera by lazy {
    cameraProvider.bindToLifecycle(
      this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture, videoCapture
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Removes any earlier bindings before the bind below, since a use case bound elsewhere cannot
    // be bound again.
    cameraProvider.unbindAll()
    // Reading the lazy value forces the provider lookup and the bind to happen here rather than on
    // first later use.
    camera
  }

  override fun initUI() {

    // A null result from a parser or reader finishes the activity; non-null text is applied in two
    // delayed steps.
    val callback: (String?) -> Unit = { text -> text?.run {
      val handler = Handler()
      // Sets the display options and the text 50 ms after the callback, with running turned off so
      // the text does not start moving.
      handler.postDelayed({
        promoterView.run {
          linePadding = 16
          colorPending = promoterView.resources.getColor(android.R.color.white)
          isRunEnabled = false
          this.text = text
        }
      }, 50L)
      // Runs 10 ms after the step above, so the scroll back to the top and the redraw act on the
      // new text.
      handler.postDelayed({
        promoterView.scrollToPosition(0)
        promoterView.invalidate()
      }, 60L)
    } ?: finish() }

    val rootLayout = _DrawerLayout(this)
    setContentView(rootLayout)
    rootLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
    // A press anywhere on the root closes the drawers and is consumed; every other action returns
    // false and is left to normal handling.
    rootLayout.setOnTouchListener { _, event ->
      if (event.action == MotionEvent.ACTION_DOWN) {
        rootLayout.closeDrawers()
        true
      } else {
        false
      }
    }

    val verticalLayout = _LinearLayout(rootLayout.context)
    verticalLayout.orientation = LinearLayout.VERTICAL

    val frameLayout = _FrameLayout(verticalLayout.context)

    val contentLayout = _RelativeLayout(frameLayout.context)
    contentLayout.id = android.R.id.text2

    // Row of three red circle images
    val circleLayout = _LinearLayout(contentLayout.context)
    repeat(3) {
      val circle = ImageView(circleLayout.context)
      circle.setImageResource(R.drawable.red_circle)
      circles.add(circle)
      circleLayout.addView(circle)
      // The cast works because addView just gave the child LinearLayout params; the same pattern
      // throughout requires the cast to match the parent's type, or it throws ClassCastException.
      circle.layoutParams = (circle.layoutParams as LinearLayout.LayoutParams).apply {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        marginStart = 4.dp
        marginEnd = 4.dp
      }
    }
    contentLayout.addView(circleLayout)
    circleLayout.layoutParams = (circleLayout.layoutParams as RelativeLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.WRAP_CONTENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      marginStart = 32.dp
      topMargin = 16.dp
    }

    // Camera preview and promoter text side by side
    val contentRow = _LinearLayout(contentLayout.context)
    contentRow.setGravity(Gravity.CENTER_VERTICAL)
    contentRow.addView(promoterView)
    promoterView.run {
      id = android.R.id.text2
      isRunEnabled = false
      isNestedScrollingEnabled = false
      // Returning true swallows touches while running is off, so the text cannot be dragged by
      // hand; while running, touches pass through.
      setOnTouchListener { _, _ -> promoterView.isRunEnabled.not() }
    }
    val previewView = PreviewView(contentRow.context)
    previewView.id = R.id.preview
    preview.setSurfaceProvider(previewView.surfaceProvider)
    contentRow.addView(previewView)
    // With zero widths, the row splits its spare width 3 to 1 after the promoter's start margin:
    // the preview gets three quarters and the text one quarter.
    previewView.layoutParams = (previewView.layoutParams as LinearLayout.LayoutParams).apply {
      width = 0
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      weight = 3f
    }
    promoterView.layoutParams = (promoterView.layoutParams as LinearLayout.LayoutParams).apply {
      width = 0
      height = LinearLayout.LayoutParams.WRAP_CONTENT
      weight = 1f
      marginStart = 16.dp
    }
    contentLayout.addView(contentRow)
    contentRow.layoutParams = (contentRow.layoutParams as RelativeLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.MATCH_PARENT
      height = ViewGroup.LayoutParams.MATCH_PARENT
    }
    frameLayout.addView(contentLayout)

    val toolbarLayout = _RelativeLayout(frameLayout.context)
    val backButton = ImageView(toolbarLayout.context)
    backButton.setImageResource(R.drawable.ic_baseline_arrow_back_ios_24)
    backButton.id = R.id.btn_back
    backButton.setOnClickListener { finish() }
    toolbarLayout.addView(backButton)
    backButton.layoutParams = (backButton.layoutParams as RelativeLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.WRAP_CONTENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      bottomMargin = 16.dp
      topMargin = 16.dp
      marginStart = 16.dp
    }
    val menuButton = ImageView(toolbarLayout.context)
    menuButton.setImageResource(R.drawable.ic_baseline_menu_24)
    menuButton.setOnClickListener { rootLayout.openDrawer(Gravity.RIGHT) }
    toolbarLayout.addView(menuButton)
    menuButton.layoutParams = (menuButton.layoutParams as RelativeLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.WRAP_CONTENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      topMargin = 16.dp
      marginEnd = 16.dp
      addRule(RelativeLayout.ALIGN_PARENT_END)
    }
    frameLayout.addView(toolbarLayout)
    verticalLayout.addView(frameLayout)
    // Zero height with weight 1 gives this frame all vertical space left after the record bar
    // takes its wrapped height.
    frameLayout.layoutParams = (frameLayout.layoutParams as LinearLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.MATCH_PARENT
      height = 0
      weight = 1f
    }

    // Bottom bar with count down, stop watch and record button
    val recordBar = _RelativeLayout(verticalLayout.context)
    val countDownLabel = TextView(recordBar.context)
    layoutCountDown = countDownLabel
    countDownLabel.text = "倒计时"
    recordBar.addView(countDownLabel)
    countDownLabel.layoutParams = (countDownLabel.layoutParams as RelativeLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.WRAP_CONTENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      topMargin = 2.dp
      marginStart = 16.dp
    }
    val countDownText = TextView(recordBar.context)
    countDownText.id = android.R.id.text1
    countDownText.text = "3s"
    recordBar.addView(countDownText)
    countDownText.layoutParams = (countDownText.layoutParams as RelativeLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.WRAP_CONTENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      addRule(RelativeLayout.CENTER_VERTICAL)
      marginStart = 16.dp
    }
    val stopWatchText = TextView(recordBar.context)
    stopWatchText.text = "00:00:00"
    stopWatchText.typeface = Typeface.MONOSPACE
    // The stopwatch controller writes into this view, so it must be assigned before the controller
    // updates it.
    stopWatchController.textView = stopWatchText
    recordBar.addView(stopWatchText)
    stopWatchText.layoutParams = (stopWatchText.layoutParams as RelativeLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.WRAP_CONTENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      addRule(RelativeLayout.CENTER_IN_PARENT)
    }
    val recordButton = ImageView(recordBar.context)
    recordButton.setImageResource(R.drawable.ic_btn_record)
    recordButton.id = R.id.record
    recordBar.addView(recordButton)
    recordButton.layoutParams = (recordButton.layoutParams as RelativeLayout.LayoutParams).apply {
      width = 64.dp
      height = 64.dp
      addRule(RelativeLayout.ALIGN_PARENT_END)
      addRule(RelativeLayout.CENTER_VERTICAL)
      marginEnd = 16.dp
    }
    // The whole bar, not just the record icon, takes the click; the current running state decides
    // between starting the count down and stopping.
    recordBar.setOnClickListener {
      if (promoterView.isRunEnabled.not()) {
        countDown()
      } else {
        resetCountDown()
        stopRecord()
      }
    }
    verticalLayout.addView(recordBar)
    verticalLayout.minimumHeight = 96.dp
    recordBar.layoutParams = (recordBar.layoutParams as LinearLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.MATCH_PARENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
    rootLayout.addView(verticalLayout)
    verticalLayout.layoutParams = (verticalLayout.layoutParams as DrawerLayout.LayoutParams).apply {
      width = ViewGroup.LayoutParams.MATCH_PARENT
      height = ViewGroup.LayoutParams.MATCH_PARENT
    }
    PromoterDrawerInit(this)(rootLayout)
    // The suffix match is case sensitive, so "talk.PDF" does not match either branch and is read
    // as plain text.
    if (fileName.endsWith(".docx")) {
      // Parse failures finish the activity, the same outcome as a null result reaching the
      // callback.
      parseDocx(fileName, callback).onError { finish() }.execute()
    } else if (fileName.endsWith(".pdf")) {
      parsePdf(fileName, callback).onError { finish() }.execute()
    } else {
      // Reads the whole file from the app's external files directory as text and passes it
      // straight to the callback.
      callback(File("${getExternalFilesDir(null)}/$fileName").readText())
    }
  }

  /**
   * Recording is tied to the scroll starting, so the video begins when the text starts to move.
   */
  override fun onScrollStarted() {
    super.onScrollStarted()
    // Empty ContentValues leave the name and other columns to MediaStore defaults; the file goes
    // into the shared external video collection.
    val options = VideoCapture.OutputFileOptions
      .Builder(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValuesOf())
      .build()
    // Each recording gets a new single-thread executor, and the saved/error callbacks run on it.
    // That is why the toasts are posted with runOnUiThread. Either callback ends its thread.
    val executor = Executors.newSingleThreadExecutor()
    videoCapture.startRecording(
      options, executor,
      object : VideoCapture.OnVideoSavedCallback {
        override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
          executor.shutdown()
          runOnUiThread {
            Toast.makeText(this@RecordActivity, "视频已保存到相册", Toast.LENGTH_LONG).show()
          }
        }

        override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
          executor.shutdown()
          runOnUiThread {
            Toast.makeText(this@RecordActivity, message, Toast.LENGTH_SHORT).show()
          }
        }
      }
    )
  }

  /**
   * Restores the idle record icon; any exception from stopRecording is printed rather than thrown,
   * so callers such as onStop still go on to finish().
   */
  internal fun stopRecord() {
    ivRecord.setImageResource(R.drawable.ic_btn_record)
    try { videoCapture.stopRecording() } catch (e: Exception) { e.printStackTrace() }
  }

  /**
   * Stopping always ends recording and closes the screen, so returning to the app needs a fresh
   * launch of this activity.
   */
  override fun onStop() {
    super.onStop()
    stopRecord()
    finish()
  }

}

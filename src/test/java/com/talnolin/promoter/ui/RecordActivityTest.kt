/*
 * Drives RecordActivity under Robolectric through one session. It loads a text file from the app's
 * external files directory into the prompter, then taps the record bar to start, stop and restart
 * recording while advancing the main looper by set times. Saved videos are counted as insert
 * statements into the external video collection, as seen by the shadow content resolver.
 */
package com.talnolin.promoter.ui

import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.camera.view.PreviewView
import com.talnolin.promoter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordActivityTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun recordsWhileScrollingAndStopsWhenLeft() {
        val app = RuntimeEnvironment.getApplication()
        File(app.getExternalFilesDir(null), "a.txt").writeText("一\n二\n三")
        val controller = Robolectric.buildActivity(RecordActivity::class.java,
            Intent(app, RecordActivity::class.java).putExtra(FILE_NAME, "a.txt")).setup()
        val activity = controller.get()
        // After 100 ms of looper time the prompter must show the file's text and share a parent
        // with the camera preview.
        looper.idleFor(Duration.ofMillis(100))
        val prompter = activity.promoterView
        assertEquals("一\n二\n三", prompter.text)
        assertSame(prompter.parent, activity.findViewById<PreviewView>(R.id.preview).parent)

        // Kept as a lambda so each call recounts the inserts made so far.
        val videos = { shadowOf(activity.contentResolver).insertStatements.filter { it.uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI }.size }
        val bar = activity.findViewById<View>(R.id.record).parent as View
        bar.performClick()
        // Scrolling must not have begun 3.9 seconds after the tap, and must have begun by 4.0
        // seconds.
        looper.idleFor(Duration.ofMillis(3900))
        assertFalse(prompter.isRunEnabled)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(prompter.isPlaying())

        bar.performClick()
        assertFalse(prompter.isRunEnabled)
        // Saving may finish off the main thread, so the toast is polled in real time for up to 5
        // seconds, idling the looper each round to run posted callbacks.
        val deadline = System.currentTimeMillis() + 5000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            looper.idle()
        }
        assertEquals("视频已保存到相册", ShadowToast.getTextOfLatestToast())
        assertEquals(1, videos())

        bar.performClick()
        looper.idleFor(Duration.ofSeconds(4))
        // Leaving while recording must save a second video and finish the activity.
        controller.pause().stop()
        assertEquals(2, videos())
        assertTrue(activity.isFinishing)
    }
}

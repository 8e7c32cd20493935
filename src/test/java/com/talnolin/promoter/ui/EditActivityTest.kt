/*
 * Checks how EditActivity saves documents. A document is written to the external files directory
 * when the screen pauses, under its title plus ".edit". Changing the title renames the file. A
 * title already in use gets "(0)" before the extension. open() builds the screen with an optional
 * TEXT_TITLE extra, and with no extra the screen starts a new document. The open buttons start the
 * prompter at once, but the recorder only after CAMERA and then RECORD_AUDIO are granted.
 */
package com.talnolin.promoter.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.EditText
import com.talnolin.promoter.R
import com.talnolin.promoter.ext.answerPermission
import com.talnolin.promoter.ui.open.OpenButtonLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {
    /**
     * A getter, so it always reads the current test's application.
     */
    private val dir get() = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!

    /**
     * Without a name no extra is set, which is the new-document case. setup() runs the screen up
     * to resumed.
     */
    private fun open(name: String? = null) = Robolectric.buildActivity(EditActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EditActivity::class.java).apply { name?.let { putExtra(TEXT_TITLE, it) } }).setup()

    private fun EditActivity.field(id: Int) = findViewById<EditText>(id)
    /**
     * Sorted because File.list gives no fixed order.
     */
    private fun names() = dir.list()!!.sorted()

    @Test
    fun newDocumentIsSavedOnPauseAndListed() {
        val editor = open()
        // The default title of a new document.
        assertEquals("新建文稿", editor.get().field(R.id.edit_title).text.toString())
        editor.get().field(R.id.edit_text).setText("第一行")
        // Pausing is what writes the file.
        editor.pause()

        assertEquals("第一行", File(dir, "新建文稿.edit").readText())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main screen lists the saved document by its file name.
        assertEquals(listOf("新建文稿.edit"), main.getFileList().map { it.fileName })
    }

    @Test
    fun existingDocumentOpensWithItsTextAndIsSavedUnderTheSameName() {
        File(dir, "notes.edit").writeText("old")
        val editor = open("notes.edit")
        // The title field shows the name without ".edit".
        assertEquals("notes", editor.get().field(R.id.edit_title).text.toString())
        assertEquals("old", editor.get().field(R.id.edit_text).text.toString())

        editor.get().field(R.id.edit_text).setText("new")
        editor.pause()
        // Saving an opened document rewrites its file and makes no copy.
        assertEquals(listOf("notes.edit"), names())
        assertEquals("new", File(dir, "notes.edit").readText())
    }

    @Test
    fun retitlingRenamesTheFileAndATakenTitleGetsASuffix() {
        File(dir, "a.edit").writeText("A")
        File(dir, "taken.edit").writeText("T")
        val editor = open("a.edit")
        editor.get().field(R.id.edit_title).setText("b")
        editor.pause()
        // The old file is gone, and the new one keeps the old text.
        assertEquals(listOf("b.edit", "taken.edit"), names())
        assertEquals("A", File(dir, "b.edit").readText())

        val other = open()
        other.get().field(R.id.edit_title).setText("taken")
        other.get().field(R.id.edit_text).setText("X")
        other.pause()
        assertEquals(listOf("b.edit", "taken(0).edit", "taken.edit"), names())
        assertEquals("T", File(dir, "taken.edit").readText())
        assertEquals("X", File(dir, "taken(0).edit").readText())
    }

    @Test
    fun openButtonsStartThePrompterAndTheRecorderOnTheSavedFile() {
        val editor = open()
        val activity = editor.get()
        activity.field(R.id.edit_text).setText("稿子")
        val buttons = activity.window.decorView.all().filterIsInstance<OpenButtonLayout>().single()

        // The prompter intent is taken before the screen pauses. The pause then saves the text, so
        // the prompter built from that intent reads "稿子".
        buttons.btnPromoter.performClick()
        val promoter = shadowOf(activity).nextStartedActivity
        assertEquals(PromoterActivity::class.java.name, promoter.component!!.className)
        editor.pause()
        assertEquals("稿子", Robolectric.buildActivity(PromoterActivity::class.java, promoter).setup().get().promoterView.text)
        editor.resume()

        buttons.btnRecorder.performClick()
        // The recorder asks for CAMERA and RECORD_AUDIO as two separate requests, one after the
        // other.
        for (permission in listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            assertEquals(listOf(permission), activity.answer(PackageManager.PERMISSION_GRANTED))
        }
        val recorder = shadowOf(activity).nextStartedActivity
        assertEquals(RecordActivity::class.java.name, recorder.component!!.className)
        // Both screens receive the same saved file name.
        assertEquals(promoter.getStringExtra(FILE_NAME), recorder.getStringExtra(FILE_NAME))
        // Starting both screens did not make a second file.
        assertEquals(listOf("新建文稿.edit"), names())

        // A denied camera opens nothing.
        buttons.btnRecorder.performClick()
        // After CAMERA is denied, RECORD_AUDIO is never requested.
        assertEquals(listOf(Manifest.permission.CAMERA), activity.answer(PackageManager.PERMISSION_DENIED))
        assertNotEquals(RecordActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    /** Answers the last permission request and returns what was asked, past the permission screens Robolectric records as started. */
    private fun Activity.answer(result: Int): List<String> {
        // nextStartedActivity removes one intent per call, so this loop empties the queue before
        // the request is answered.
        while (shadowOf(this).nextStartedActivity != null) Unit
        return answerPermission(result)
    }
}

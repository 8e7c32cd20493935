/*
 * Drives MainActivity's list and its floating menu. The list shows the external files directory
 * with an icon chosen by extension and reloads on resume. The main button opens and closes the
 * import and new sub-buttons. Import asks for READ_EXTERNAL_STORAGE, starts an ACTION_GET_CONTENT
 * picker with code 1001, and copies the picked content into the directory, numbering clashing
 * names. Tapping a document opens a dialog with prompter and recorder buttons, while a ".edit"
 * file opens the editor directly. The activity is built lazily, so files a test writes first are
 * present at its first listing.
 */
package com.talnolin.promoter.ui

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.promoter.R
import com.talnolin.promoter.ext.answerPermission
import com.talnolin.promoter.ui.adapter.FileListAdapter
import com.talnolin.promoter.ui.open.OpenButtonLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val dir: File get() = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!
    /**
     * Lazy, so the screen is created only when a test first touches it, after its files exist.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity by lazy { controller.get() }

    /**
     * Moves the main looper clock forward, by default one second, so animations and posted work
     * finish.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * For a list row, the joined text is just the file name, which is what listed() and item()
     * rely on.
     */
    private fun text(v: View) = v.all().filterIsInstance<TextView>().joinToString("|") { it.text }
    /**
     * The resource id behind the first ImageView's drawable, as recorded by Robolectric.
     */
    private fun icon(v: View) = shadowOf(v.all().filterIsInstance<ImageView>().first().drawable).createdFromResId

    /** name -> icon of each item in the list. */
    private fun listed(): Map<String, Int> {
        idle()
        val list = activity.findViewById<RecyclerView>(android.R.id.list)
        // Reads only the rows the RecyclerView has laid out, which is enough for the short lists
        // used here.
        return (0 until list.childCount).map { list.getChildAt(it) }.associate { text(it) to icon(it) }
    }
    private fun item(name: String) = activity.findViewById<RecyclerView>(android.R.id.list).let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }.first { text(it) == name } }
    private fun sub(id: Int) = activity.findViewById<SubFabLayout>(id)
    private fun answer(result: Int) = activity.answerPermission(result)
    /** Activities started since the last call, newest first, without the system's permission screens. */
    private fun started() = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        .filter { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
    /**
     * Start requests that expect a result carry their request code. Only content pickers are kept.
     */
    private fun pickers() = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList()
        .filter { it.intent.action == Intent.ACTION_GET_CONTENT }

    @Test
    fun listsTheDocumentsWithTheirIconsAndAgainOnResume() {
        listOf("a.docx", "b.pdf", "c.edit", "d.txt", "e.png", "f.doc", "g").forEach { File(dir, it).writeText("x") }
        // Only docx, pdf, edit and txt are listed. "e.png", "f.doc" and "g" are left out, though
        // DocumentType still maps "g" to the edit icon.
        assertEquals(mapOf("a.docx" to R.drawable.ic_word, "b.pdf" to R.drawable.ic_pdf,
            "c.edit" to R.drawable.ic_edit, "d.txt" to R.drawable.ic_edit), listed())
        assertEquals(R.drawable.ic_edit, FileListAdapter.DocumentType("g").getImageRes())

        File(dir, "b.pdf").delete()
        File(dir, "h.pdf").writeText("x")
        // Pause and resume must reload the list: b.pdf drops out and h.pdf appears.
        controller.pause().resume()
        assertEquals(setOf("a.docx", "c.edit", "d.txt", "h.pdf"), listed().keys)
    }

    @Test
    fun mainButtonOpensAndClosesImportAndNew() {
        activity.findViewById<View>(R.id.fab).performClick()
        // Opening shows both sub-buttons at once. Closing needs the idle time before they are
        // GONE.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(sub(R.id.fab_import).visibility, sub(R.id.fab_new).visibility))
        idle()
        activity.findViewById<View>(R.id.fab).performClick()
        idle()
        assertEquals(listOf(View.GONE, View.GONE), listOf(sub(R.id.fab_import).visibility, sub(R.id.fab_new).visibility))
    }

    /**
     * Opens the menu, taps import, grants the permission and answers the picker. A null content
     * stands for the user cancelling.
     */
    private fun pick(name: String, content: String?) {
        activity.findViewById<View>(R.id.fab).performClick()
        idle()
        sub(R.id.fab_import).floatingActionButton.performClick()
        // The request must include READ_EXTERNAL_STORAGE.
        assertEquals(true, answer(PERMISSION_GRANTED).contains(READ_EXTERNAL_STORAGE))
        val picker = pickers().single()
        // Only the picker is started, and it uses request code 1001.
        assertEquals(1001, picker.requestCode)
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/$name")
        // The activity's content resolver will return this text for the URI.
        content?.let { shadowOf(activity.contentResolver).registerInputStream(uri, it.byteInputStream()) }
        // A cancel returns no data intent.
        shadowOf(activity).receiveResult(picker.intent, if (content == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            content?.let { Intent().setData(uri) })
        idle()
    }

    @Test
    fun importCopiesThePickedDocumentListsItAndClosesTheMenu() {
        pick("talk.pdf", "speech")
        assertEquals("speech", File(dir, "talk.pdf").readText())
        assertEquals(setOf("talk.pdf"), listed().keys)
        // A finished import closes the menu.
        assertEquals(View.GONE, sub(R.id.fab_import).visibility)

        // A path that ends in the provider's own id takes the display name the provider gives.
        shadowOf(activity.contentResolver).setCursor(Uri.parse("content://com.android.providers.downloads.documents/document/msf:42"),
            object : BaseCursor() {
                override fun moveToFirst() = true
                override fun getString(columnIndex: Int) = "notes.docx"
                override fun close() {}
            })
        pick("msf:42", "more")
        assertEquals("more", File(dir, "notes.docx").readText())
        assertEquals(setOf("talk.pdf", "notes.docx"), listed().keys)
    }

    @Test
    fun importNumbersClashingNamesAndIgnoresCancelAndRefusal() {
        pick("talk.pdf", "1")
        pick("talk.pdf", "2")
        pick("talk.pdf", "3")
        // The first copy keeps its name, and later ones get (1), (2) before the extension.
        assertEquals(listOf("1", "2", "3"), listOf("talk.pdf", "talk(1).pdf", "talk(2).pdf").map { File(dir, it).readText() })
        pick("other.pdf", null)
        // A cancelled pick adds no file, and the menu stays open.
        assertEquals(3, dir.list()!!.size)
        assertEquals(View.VISIBLE, sub(R.id.fab_import).visibility)

        sub(R.id.fab_import).floatingActionButton.performClick()
        answer(PERMISSION_DENIED)
        // A refused permission starts no picker.
        assertEquals(listOf<Any>(), pickers())
    }

    @Test
    fun newOpensAnEmptyEditor() {
        activity.findViewById<View>(R.id.fab).performClick()
        sub(R.id.fab_new).floatingActionButton.performClick()
        val started = started().single()
        assertEquals(EditActivity::class.java.name, started.component!!.className)
        // No text_title extra, so the editor starts a new document.
        assertNull(started.getStringExtra("text_title"))
    }

    /**
     * Tapping the row opens a dialog, and its window's root view is returned for searching.
     */
    private fun dialog(name: String) = item(name).run { performClick(); ShadowDialog.getLatestDialog().window!!.decorView }
    private fun buttons(name: String, d: View = dialog(name)) = d.all().filterIsInstance<OpenButtonLayout>().first()

    @Test
    fun tappingADocumentOffersPromoterAndRecorder() {
        listOf("a.docx", "b.pdf", "c.edit", "d.txt").forEach { File(dir, it).writeText("x") }
        listed()
        for ((name, res) in listOf("a.docx" to R.drawable.ic_word, "b.pdf" to R.drawable.ic_pdf, "d.txt" to R.drawable.ic_edit)) {
            val d = dialog(name)
            assertEquals(true, text(d).contains(name))
            assertEquals(res, icon(d))
            buttons(name, d).btnPromoter.performClick()
            val started = started().single()
            assertEquals(PromoterActivity::class.java.name, started.component!!.className)
            // The prompter gets the document name under "file_name".
            assertEquals(name, started.getStringExtra("file_name"))
        }

        buttons("b.pdf").btnRecorder.performClick()
        assertEquals(listOf(CAMERA), answer(PERMISSION_GRANTED))
        // Nothing starts while RECORD_AUDIO is still pending.
        assertEquals(listOf<Intent>(), started())
        assertEquals(listOf(RECORD_AUDIO), answer(PERMISSION_GRANTED))
        val record = started().single()
        assertEquals(RecordActivity::class.java.name, record.component!!.className)
        assertEquals("b.pdf", record.getStringExtra("file_name"))
        buttons("b.pdf").btnRecorder.performClick()
        answer(PERMISSION_GRANTED)
        // CAMERA granted but RECORD_AUDIO denied must start nothing.
        answer(PERMISSION_DENIED)
        assertEquals(listOf<Intent>(), started())

        item("c.edit").performClick()
        val edit = started().single()
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
        // The editor gets the full name, extension included, as text_title.
        assertEquals("c.edit", edit.getStringExtra("text_title"))
    }
}

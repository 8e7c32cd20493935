/*
 * Builds, in code, a screen for editing a text document stored as a ".edit" file in the app's
 * external files directory. The screen has a title bar, a one-line title field, a multi-line
 * content field and two launch buttons. The name passed in the intent selects which file to load.
 * renameTo writes the current content under the title's name, deletes the earlier file and updates
 * origFileName so later saves target the current file. It runs when the title field gains focus,
 * on pause, and before either button starts another screen, which receives the saved file name.
 */
package com.talnolin.promoter.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnolin.promoter.R
import com.talnolin.promoter.ext._LinearLayout
import com.talnolin.promoter.ext._RelativeLayout
import com.talnolin.promoter.ext.cameraPermission
import com.talnolin.promoter.ext.dp
import com.talnolin.promoter.ext.fillIntentArguments
import com.talnolin.promoter.ext.microphonePermission
import com.talnolin.promoter.ui.open.OpenButtonLayout
import java.io.File
import java.io.FileOutputStream

/**
 * Intent extra key whose value is the file name, with extension, to open; when absent the editor
 * starts a new document.
 */
const val TEXT_TITLE = "text_title"
const val TEXT_CONTENT = "text_content"

class EditActivity : BaseActivity() {
    /**
     * Name of the file currently backing the editor, including ".edit"; null when started without
     * a name, then set by the first renameTo.
     */
    var origFileName : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        origFileName = intent.getStringExtra(TEXT_TITLE)
        val layout = _LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        setContentView(layout)

        val titleBar = _RelativeLayout(layout.context)
        titleBar.gravity = Gravity.CENTER_VERTICAL
        val backButton = ImageView(titleBar.context)
        backButton.setImageResource(R.drawable.ic_baseline_arrow_back_ios_24)
        backButton.setOnClickListener { finish() }
        titleBar.addView(backButton)
        backButton.layoutParams = (backButton.layoutParams as RelativeLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        val titleView = TextView(titleBar.context)
        titleView.text = "编辑文稿"
        titleBar.addView(titleView)
        titleView.layoutParams = (titleView.layoutParams as RelativeLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        layout.addView(titleBar)
        titleBar.layoutParams = (titleBar.layoutParams as LinearLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = 48.dp
        }
        layout.padding = 16.dp

        val titleEdit = EditText(layout.context)
        titleEdit.id = R.id.edit_title
        titleEdit.setSingleLine(true)
        // Drops the extension for display, so "notes.edit" shows as "notes"; with no name the
        // field gets a default title instead.
        titleEdit.setText(origFileName?.substringBeforeLast(".") ?: "新建文稿")
        titleEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                renameTo(titleEdit.text.toString())
            }
        }
        layout.addView(titleEdit)
        titleEdit.layoutParams = (titleEdit.layoutParams as LinearLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val contentEdit = EditText(layout.context)
        contentEdit.id = R.id.edit_text
        if (origFileName != null) {
            // Loads the named file's whole text into the content field; readText throws if that
            // file does not exist.
            val path = getExternalFilesDir("")!!.absolutePath + "/$origFileName"
            contentEdit.setText(File(path).readText())
        }
        else contentEdit.setText("")
        contentEdit.background = null
        contentEdit.setSingleLine(false)
        contentEdit.gravity = Gravity.TOP
        layout.addView(contentEdit)
        contentEdit.layoutParams = (contentEdit.layoutParams as LinearLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            // Zero height with weight 1 lets the content field take all the space left between the
            // title field and the buttons.
            height = 0
            weight = 1f
        }

        val openButtons = OpenButtonLayout(layout.context)
        openButtons.btnPromoter.setOnClickListener {
            // Saves first so the launched screen receives the name of a file that exists and holds
            // the current text.
            val s = renameTo(editTitle.text.toString())
            val context = openButtons.context
            context.startActivity(Intent(context, PromoterActivity::class.java).fillIntentArguments(FILE_NAME to s))
        }
        openButtons.btnRecorder.setOnClickListener {
            val s = renameTo(editTitle.text.toString())
            // The recorder opens only after camera and then microphone permission are both
            // granted; if either is denied nothing more happens, though the save has already run.
            cameraPermission { cameraGranted ->
                if (cameraGranted) {
                    microphonePermission { microphoneGranted ->
                        if (microphoneGranted) {
                            val context = openButtons.context
                            context.startActivity(Intent(context, RecordActivity::class.java).fillIntentArguments(FILE_NAME to s))
                        }
                    }
                }
            }
        }
        layout.addView(openButtons)
    }

    override fun onPause() {
        super.onPause()
        // Persists the title and content whenever the screen leaves the foreground.
        renameTo(editTitle.text.toString())
    }

    private fun writeContent() {
        if (origFileName.isNullOrEmpty()) {
            val s = editTitle.text.toString()
            origFileName = "$s.edit"
        }
        val path = getExternalFilesDir(null)!!.absolutePath + "/$origFileName"
        val file = File(path)
        val outputStream = FileOutputStream(file)
        outputStream.write(editContent.text.toString().toByteArray())
        outputStream.close()
    }

    /**
     * These lookups must not be read before onCreate has added views with these ids.
     */
    private val editContent by lazy { findViewById<EditText>(R.id.edit_text) }
    val editTitle by lazy { findViewById<EditText>(R.id.edit_title) }

    private fun isOrigin(name: String) : Boolean {
        // A name that matches the file already being edited does not count as taken, so saving
        // under an unchanged title overwrites it in place.
        return "$name.edit" == origFileName
    }

    // Saves the content under the given title (appending "(n)" while the name is taken)
    // and removes the previously saved file when the name changed.
    fun renameTo(name: String): String {
        var s = name
        val fileList = getExternalFilesDir(null)?.listFiles()?.map { it.name } ?: listOf()
        // Worked example: if "a.edit" belongs to another document, the loop tries "a(0)" and then
        // "a(0)(1)", because each suffix is appended to the previous candidate.
        if (s + ".edit" in fileList && !isOrigin(s)) {
            var i = 0
            do {
                s += "(${i++})"
            } while (s + ".edit" in fileList && !isOrigin(s))
        }
        s += ".edit"
        val path = getExternalFilesDir(null)!!.absolutePath + "/$s"
        val file = File(path)
        // FileOutputStream creates or truncates the file, so the full content is written each
        // time.
        val outputStream = FileOutputStream(file)
        outputStream.write(editContent.text.toString().toByteArray())
        outputStream.close()
        // The old file is looked up and deleted only when the name changed; when origFileName is
        // null the search matches nothing.
        if (origFileName != s) {
            val oldFile = getExternalFilesDir(null)?.listFiles()?.find { it.name == origFileName }
            if (oldFile != null) {
                oldFile.delete()
            }
            origFileName = s
        }
        // The returned name includes ".edit" and is what the buttons pass on as FILE_NAME.
        return s
    }
}

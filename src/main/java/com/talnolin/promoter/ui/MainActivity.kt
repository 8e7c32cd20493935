/*
 * Shows the documents stored in the app's external files directory and offers a floating action
 * button that expands into import and new sub-buttons. Opening the menu slides the two sub-buttons
 * out and animates the main button's tint toward transparent. Closing applies the opposite offsets
 * and hides the sub-buttons once their slide ends. Import asks for storage permission and calls
 * importDocument; onActivityResult passes the picked URI to documentImportHandler, which copies
 * the file in under a name that does not clash. After an import and on every resume, the adapter
 * is refilled from a fresh directory listing.
 */
package com.talnolin.promoter.ui

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.FileUtils
import android.provider.OpenableColumns
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.animation.ArgbEvaluatorCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.talnolin.promoter.R
import com.talnolin.promoter.ext.REQUEST_CODE_DOCUMENT
import com.talnolin.promoter.ext.dp
import com.talnolin.promoter.ext.importDocument
import com.talnolin.promoter.ext.storagePermission
import com.talnolin.promoter.ui.adapter.FileListAdapter
import java.io.File
import java.io.FileOutputStream

class MainActivity : BaseActivity() {

    private val recyclerView: RecyclerView by lazy { findViewById(android.R.id.list) }
    private val fab: FloatingActionButton by lazy { findViewById(R.id.fab) }
    private val fabLayoutImport: SubFabLayout by lazy { findViewById(R.id.fab_import) }
    private val fabLayoutNew: SubFabLayout by lazy { findViewById(R.id.fab_new) }

    /**
     * Built on first use from a mutable copy of the current listing; later refreshes go through
     * update.
     */
    internal val fileListAdapter: FileListAdapter by lazy {
        FileListAdapter(ArrayList(getFileList()))
    }

    /**
     * Keeps only names ending in .docx, .pdf, .edit or .txt; if the directory or its listing is
     * null, the result is an empty list.
     */
    internal fun getFileList() = getExternalFilesDir(null)?.listFiles()?.map {
        FileListAdapter.DocumentType(it.name)
    }?.filter {
        it.fileName.endsWith(".docx") || it.fileName.endsWith(".pdf") ||
                it.fileName.endsWith(".edit") || it.fileName.endsWith(".txt")
    } ?: listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        with(recyclerView) {
            adapter = fileListAdapter
            // Row direction lets items wrap like text, so the grid adapts to item widths.
            layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
            }
        }

        fabLayoutImport.run {
            textView.text = "导入"
            floatingActionButton.setImageResource(R.drawable.ic_import)
            floatingActionButton.setOnClickListener {
                storagePermission {
                    if (it) {
                        importDocument()
                    }
                }
            }
        }

        fabLayoutNew.run {
            textView.text = "新建"
            floatingActionButton.setImageResource(R.drawable.ic_new)
            floatingActionButton.setOnClickListener {
                startActivity(Intent(this@MainActivity, EditActivity::class.java))
            }
        }

        // The sub-buttons' visibility and translation depend on this flag flipping once per click,
        // so open and close always alternate.
        fab.setOnClickListener {
            isFabOpen = !isFabOpen
            val colorAnim: ObjectAnimator
            if (isFabOpen) {
                fabLayoutImport.visibility = View.VISIBLE
                fabLayoutNew.visibility = View.VISIBLE
                // Each close call uses the exact negation of its open call, so repeated toggles
                // leave the accumulated translation where it started.
                moveViewViaAnim(fabLayoutImport, -72.dp.toFloat(), -12.dp.toFloat())
                moveViewViaAnim(fabLayoutNew, -8.dp.toFloat(), -72.dp.toFloat())
                it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_forward))
                colorAnim = ObjectAnimator.ofInt(it,
                    "backgroundTint", resources.getColor(R.color.fab_background),
                    resources.getColor(android.R.color.transparent)
                )

            } else {
                // Hiding waits for the slide to finish; otherwise the button would vanish before
                // it moved back.
                moveViewViaAnim(fabLayoutImport, 72.dp.toFloat(), 12.dp.toFloat()) {
                    it.visibility = View.GONE
                }
                moveViewViaAnim(fabLayoutNew, 8.dp.toFloat(), 72.dp.toFloat()) {
                    it.visibility = View.GONE
                }
                it.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_backward))
                colorAnim = ObjectAnimator.ofInt(it,
                    "backgroundTint", resources.getColor(android.R.color.transparent),
                    resources.getColor(R.color.fab_background)
                )
            }
            colorAnim.duration = 500
            // ArgbEvaluatorCompat blends each colour channel separately; plain int interpolation
            // would pass through unrelated colours.
            colorAnim.setEvaluator(ArgbEvaluatorCompat())
            colorAnim.interpolator = DecelerateInterpolator(2f)
            colorAnim.addUpdateListener { valueAnimator ->
                (it as FloatingActionButton).backgroundTintList = ColorStateList.valueOf(
                    valueAnimator.animatedValue as Int
                )
            }
            colorAnim.start()
        }
    }

    /**
     * Initialised when the activity is constructed, so it is already false before onCreate
     * registers the click listener.
     */
    private var isFabOpen = false

    override fun onResume() {
        super.onResume()
        // Picks up files created elsewhere, such as from EditActivity, while this screen was in
        // the background.
        fileListAdapter.update(getFileList())
    }

    private fun moveViewViaAnim(
        view: View, x: Float, y: Float,
        onEnd: (View) -> Unit = {}
    ) {
        view.clearAnimation()
        // The view's real position jumps to the target at once, and the animation below only draws
        // the journey there. For example, x = -72dp moves translationX by -72dp, and the animation
        // starts from +72dp, which is the old spot on screen.
        view.translationX += x
        view.translationY += y
        val animate = TranslateAnimation(-x, 0f, -y, 0f)
        animate.duration = 300
        animate.interpolator = DecelerateInterpolator(1f)
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {

            }

            // Runs after the 300 ms slide, so callers can act on the settled view.
            override fun onAnimationEnd(p0: Animation?) {
                onEnd(view)
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }

        })
        view.startAnimation(animate)
    }

    /**
     * A null URI is ignored, so a picker result that carries no data imports nothing.
     */
    private val documentImportHandler: (Uri?) -> Unit = {
        fun fileExist(fileName: String): Boolean {
            return getExternalFilesDir(null)?.listFiles()?.any {
                it.name == fileName
            } ?: false
        }

        it?.let {
            // The provider's display name comes first, since a document's path may end in an id
            // rather than its name.
            var name = (contentResolver.query(it, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { c -> if (c.moveToFirst()) c.getString(0) else null } ?: it.path!!).substringAfterLast("/")
            // The base name is taken once from the original, so suffixes don't stack: if a.pdf and
            // a(1).pdf exist, the loop yields a(2).pdf, not a(1)(1).pdf.
            val onlyName = name.substringBeforeLast(".")
            var i = 1
            // Append "(n)" until the name no longer clashes with an existing file
            while (fileExist(name)) {
                name = "$onlyName($i)." + name.substringAfterLast(".")
                i += 1
            }
            // Both streams are closed by use even if the copy throws.
            contentResolver.openInputStream(it)!!.use { input ->
                FileOutputStream(File("${getExternalFilesDir(null)!!.absolutePath}/$name")).use { output ->
                    FileUtils.copy(input, output)
                }
            }
            fileListAdapter.update(getFileList())
            // The import button is only reachable with the menu open, so this click closes it.
            fab.performClick()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result of the document picker
            REQUEST_CODE_DOCUMENT -> {
                // The URI is passed on whatever resultCode says; a missing intent reaches the
                // handler as null.
                documentImportHandler(data?.data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}

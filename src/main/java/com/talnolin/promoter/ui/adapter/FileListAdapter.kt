/*
 * Shows files as tiles of an icon over a name, built in code by ViewHolder. onBindViewHolder takes
 * the name from the list and the icon from DocumentType.getImageRes, chosen by suffix. A tap reads
 * the name currently bound: names ending in .edit open EditActivity with the name as TEXT_TITLE,
 * and others go to fileOpenDialog with the same icon. update replaces the list contents and
 * redraws every tile.
 */
package com.talnolin.promoter.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.promoter.R
import com.talnolin.promoter.ext.dp
import com.talnolin.promoter.ext.fileOpenDialog
import com.talnolin.promoter.ext.fillIntentArguments
import com.talnolin.promoter.ui.EditActivity
import com.talnolin.promoter.ui.TEXT_TITLE

/**
 * The list is kept by reference, so update also changes the caller's ArrayList.
 */
class FileListAdapter(private val data: ArrayList<DocumentType>) :
    RecyclerView.Adapter<FileListAdapter.ViewHolder>() {

    fun update(newData: List<DocumentType>) {
        data.clear()
        data.addAll(newData)
        notifyDataSetChanged()
    }

    class ViewHolder(val context: Context)
        : RecyclerView.ViewHolder(LinearLayout(context)) {

        val imageView: ImageView
        val textView: TextView

        init {
            (itemView as LinearLayout).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL

                // item icon
                imageView = ImageView(context)
                addView(imageView,
                        LinearLayout.LayoutParams(72.dp, 72.dp).apply {
                            marginStart = 8.dp
                            marginEnd = 8.dp
                            topMargin = 8.dp
                        })

                // item text
                textView = TextView(context).apply { minHeight = 32.dp }
                textView.gravity = Gravity.CENTER
                textView.ellipsize = TextUtils.TruncateAt.MIDDLE
                addView(textView,
                        LinearLayout.LayoutParams(72.dp, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = 4.dp
                            bottomMargin = 8.dp
                        })

                // Set once per holder, the listener reads textView.text at tap time, so after
                // rebinding it acts on the newly bound name; the .edit match is case-sensitive.
                setOnClickListener {
                    if (textView.text.endsWith(".edit")) {
                        context.startActivity(Intent(context, EditActivity::class.java)
                                                  .fillIntentArguments(TEXT_TITLE to textView.text))
                    } else {
                        // The cast needs the TextView's context to be an Activity; any other
                        // context throws ClassCastException.
                        context.fileOpenDialog(textView.context as Activity,
                                               textView.text.toString(),
                                               DocumentType(textView.text.toString()).getImageRes())
                    }
                }
            }
        }
    }

    class DocumentType(val fileName: String) {

        /**
         * The suffix runs from the last dot and is matched case-sensitively, so "a.b.PDF" gives
         * ".PDF" and gets ic_edit. A name without a dot has no suffix and gets ic_edit too.
         */
        fun getImageRes(): Int {
            // For "notes.docx" lastIndexOf gives 5 and the suffix is ".docx", giving ic_word; for
            // "readme" it gives -1, coerced to 0, so the whole name is compared and ic_edit
            // results.
            val fileSuffix = fileName
                .run { substring(lastIndexOf(".").coerceAtLeast(0)) }
            return when (fileSuffix) {
                ".doc" -> R.drawable.ic_word
                ".pdf" -> R.drawable.ic_pdf
                ".docx" -> R.drawable.ic_word
                else -> R.drawable.ic_edit
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = data[position].fileName
        holder.imageView.setImageResource(data[position].getImageRes())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.context)
    }

    override fun getItemCount(): Int = data.size
}

/*
 * Reads a PDF from the app's external files directory on a background task, extracts its plain
 * text, and passes that text to the callback.
 */
package com.talnolin.promoter.parser

import android.content.Context
import com.talnolin.promoter.ext.doAsync
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File

fun Context.parsePdf(fileName: String, callback: (String?) -> Unit) =
        doAsync {
            // pdfbox reads its glyph lists and cmaps from the app's assets.
            PDFBoxResourceLoader.init(applicationContext)
            val file = File("${getExternalFilesDir(null)}/${fileName}")
            // `use` closes the document after the text is extracted, so the file is released
            // before the text is returned.
            PDDocument.load(file).use { PDFTextStripper().getText(it) }
        }.onPost(callback)

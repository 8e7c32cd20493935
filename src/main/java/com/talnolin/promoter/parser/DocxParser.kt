package com.talnolin.promoter.parser

import android.content.Context
import com.talnolin.promoter.ext.doAsync
import java.io.FileInputStream
import org.apache.poi.openxml4j.opc.OPCPackage
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument

fun Context.parseDocx(fileName: String, callback: (String?) -> Unit) =
        doAsync {
            // fileName is resolved relative to the app-specific external files directory.
            val inputStream = FileInputStream("${getExternalFilesDir(null)}/${fileName}")
            val document = inputStream.use { XWPFDocument(OPCPackage.open(it)) }
            // Leading and trailing whitespace is trimmed from the extracted text; closing the
            // extractor releases the document.
            XWPFWordExtractor(document).use { it.text.trim() }
        }.onPost(callback)

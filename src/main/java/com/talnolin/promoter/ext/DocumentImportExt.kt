/*
 * Opens the system picker for openable Word and PDF documents, and the picked item's result comes
 * back to the activity's onActivityResult under REQUEST_CODE_DOCUMENT.
 */
package com.talnolin.promoter.ext

import android.app.Activity
import android.content.Intent
import android.os.Build

const val REQUEST_CODE_DOCUMENT = 1001
private val mimeTypes = arrayOf("application/msword", "application/pdf")

/**
 * Document can be import with this method. As a onActivityResult you'll got the uri.
 *
 * ```@args
 * mimeTypes = Supported mime types.
 * REQUEST_CODE_DOCUMENT = 1001
 * ```
 */
fun Activity.importDocument() {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    when
    {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ->
        {
            intent.type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
            if (mimeTypes.isNotEmpty())
            {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
        }
        else ->
        {
            var mimeTypesStr = ""
            for (mimeType in mimeTypes)
            {
                mimeTypesStr += "$mimeType|"
            }
            // Older releases take one pipe-joined string, and substring drops the trailing pipe.
            intent.type = mimeTypesStr.substring(0, mimeTypesStr.length - 1)
        }
    }
    startActivityForResult(intent, REQUEST_CODE_DOCUMENT)
}

// Stand-in for the colour picker library com.flask.colorpicker, which is not served here: the
// listener of the picker dialog's positive button.
package com.flask.colorpicker.builder

import android.content.DialogInterface

fun interface ColorPickerClickListener {
    fun onClick(dialog: DialogInterface, lastSelectedColor: Int, allColors: Array<Int>?)
}

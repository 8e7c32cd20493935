// Stand-in for the colour picker library com.flask.colorpicker, which is not served here: the
// listener told each time the colour in the picker changes.
package com.flask.colorpicker

fun interface OnColorSelectedListener {
    fun onColorSelected(selectedColor: Int)
}

/*
 * Builds view hierarchies in code as a small DSL. Each ViewGroup extension creates a child with
 * the parent's context, runs the caller's init block on it, adds it to the parent and returns it
 * so the caller can keep a reference. The Activity extensions instead create a root layout and
 * install it as the content view before running init. Because blocks nest, a builder called inside
 * init attaches its view to the view being configured.
 */
package com.talnolin.promoter.ext

import android.app.Activity
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.camera.view.PreviewView
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * TextView inside ViewGroup.
 * @param init Callback for every internal dsl method.
 *
 * @return Here TextView which is added to the parent.
 */
inline fun ViewGroup.textView(init: TextView.() -> Unit) = TextView(context).apply {
    // init runs before addView, so layout params set inside the block are already on the view when
    // it joins the parent.
    init()
    addView(this)
}

/**
 * setText runs before init, so the block may override the text, and the Int is used as a string
 * resource id.
 */
inline fun ViewGroup.textView(textRes: Int, init: TextView.() -> Unit) = TextView(context).apply {
    setText(textRes)
    init()
    addView(this)
}

inline fun ViewGroup.textView(text: String, init: TextView.() -> Unit) = TextView(context).apply {
    setText(text)
    init()
    addView(this)
}


inline fun ViewGroup.imageView(init: ImageView.() -> Unit) = ImageView(context).apply {
    init()
    addView(this)
}

/**
 * Unlike the other builders, init defaults to an empty block, so a call with only the drawable id
 * is valid.
 */
inline fun ViewGroup.imageView(@DrawableRes imgRes: Int, init: ImageView.() -> Unit = {}) = ImageView(context).apply {
    setImageResource(imgRes)
    init()
    addView(this)
}


inline fun ViewGroup.floatingActionButton(init: FloatingActionButton.() -> Unit) =
    FloatingActionButton(context).apply {
        init()
        addView(this)
    }


inline fun ViewGroup.editText(init: EditText.() -> Unit) = EditText(context).apply {
    init()
    addView(this)
}


/**
 * Orientation is set before init, so the block starts with a vertical layout and can still change
 * it; linearLayout below leaves LinearLayout's default horizontal orientation.
 */
inline fun ViewGroup.verticalLayout(init: _LinearLayout.() -> Unit): _LinearLayout {
    val view = _LinearLayout(context)
    view.orientation = LinearLayout.VERTICAL
    view.init()
    addView(view)
    return view
}


inline fun ViewGroup.linearLayout(init: _LinearLayout.() -> Unit): _LinearLayout {
    val view = _LinearLayout(context)
    view.init()
    addView(view)
    return view
}


inline fun ViewGroup.relativeLayout(init: _RelativeLayout.() -> Unit): _RelativeLayout {
    val view = _RelativeLayout(context)
    view.init()
    addView(view)
    return view
}


inline fun ViewGroup.surfaceView(init: SurfaceView.() -> Unit) = SurfaceView(context).apply {
    init()
    addView(this)
}


inline fun ViewGroup.previewView(init: PreviewView.() -> Unit) = PreviewView(context).apply {
    init()
    addView(this)
}

/**
 * Drawer layout.
 */
inline fun ViewGroup.drawerLayout(init: DrawerLayout.() -> Unit): DrawerLayout {
    val view = DrawerLayout(context)
    view.init()
    addView(view)
    return view
}

/**
 * Flexbox layout.
 */
inline fun ViewGroup.flexboxLayout(init: _FlexboxLayout.() -> Unit): _FlexboxLayout {
    val view = _FlexboxLayout(context)
    view.init()
    addView(view)
    return view
}

inline fun ViewGroup.scrollView(init: _ScrollView.() -> Unit) = _ScrollView(context).apply {
    init()
    addView(this)
}

inline fun ViewGroup.progressBar(init: ProgressBar.() -> Unit) = ProgressBar(context).apply {
    init()
    addView(this)
}

inline fun ViewGroup.seekBar(init: SeekBar.() -> Unit) = SeekBar(context).apply {
    init()
    addView(this)
}

inline fun ViewGroup.frameLayout(init: _FrameLayout.() -> Unit): _FrameLayout {
    val view = _FrameLayout(context)
    view.init()
    addView(view)
    return view
}

inline fun Activity.verticalLayout(init: _LinearLayout.() -> Unit): _LinearLayout {
    val view = _LinearLayout(this)
    view.orientation = LinearLayout.VERTICAL
    // setContentView runs before init, unlike the ViewGroup builders, so the root is already the
    // window's content while its children are being added.
    setContentView(view)
    view.init()
    return view
}

inline fun Activity.drawerLayout(init: _DrawerLayout.() -> Unit): _DrawerLayout {
    val view = _DrawerLayout(this)
    setContentView(view)
    view.init()
    return view
}

inline fun Activity.relativeLayout(init: _RelativeLayout.() -> Unit): _RelativeLayout {
    val view = _RelativeLayout(this)
    setContentView(view)
    view.init()
    return view
}

/*
 * Builds a bottom dialog in code with a title header, a row showing the file icon and name, and
 * OpenButtonLayout's two buttons, then shows it at the bottom of the screen at full screen width.
 * The promoter button opens PromoterActivity directly. The recorder button first asks for camera
 * permission and then microphone permission through the given activity, and opens RecordActivity
 * only when both are granted. Both buttons pass the file name under FILE_NAME and dismiss the
 * dialog. The dialog is returned after it is shown, so the caller can dismiss it.
 */
package com.talnolin.promoter.ext

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnolin.promoter.R
import com.talnolin.promoter.ui.FILE_NAME
import com.talnolin.promoter.ui.PromoterActivity
import com.talnolin.promoter.ui.RecordActivity
import com.talnolin.promoter.ui.open.OpenButtonLayout

/**
 * 显示底部文件打开对话框
 */
fun Context.fileOpenDialog(activity: Activity?, fileName: String, resIcon: Int): Dialog? {
    val dialog = Dialog(this, R.style.BottomDialog)
    val contentLayout = FrameLayout(dialog.context).apply {
        setBackgroundColor(resources.getColor(R.color.dialog_background))
        val content = _LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(_RelativeLayout(context).apply {
                val title = TextView(context).apply {
                    text = "打开模式"
                    setTextColor(resources.getColor(android.R.color.white))
                }
                addView(title)
                // addView has already given title default params of the parent's layout type, so
                // this cast only holds after that call. At density 3.0, 16.dp is 48 px.
                title.layoutParams = (title.layoutParams as RelativeLayout.LayoutParams).apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    topMargin = 16.dp
                    marginStart = 16.dp
                }
            })
            addView(_LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                val icon = ImageView(context).apply {
                    setImageResource(resIcon)
                }
                addView(icon)
                // With a fixed 48 dp icon plus 32 dp top and bottom margins, the row is 48 + 32 +
                // 32 = 112 dp tall.
                icon.layoutParams = (icon.layoutParams as LinearLayout.LayoutParams).apply {
                    width = 48.dp
                    height = 48.dp
                    topMargin = 32.dp
                    bottomMargin = 32.dp
                    marginStart = 16.dp
                    marginEnd = 16.dp
                }
                addView(TextView(context).apply {
                    text = fileName
                    setTextColor(resources.getColor(android.R.color.white))
                })
            })
            val buttons = OpenButtonLayout(context).apply {
                btnPromoter.setOnClickListener {
                    context.startActivity(
                        Intent(context, PromoterActivity::class.java)
                            .fillIntentArguments(FILE_NAME to fileName)
                    )
                    dialog.dismiss()
                }
                btnRecorder.setOnClickListener {
                    // When activity is null, no permission can be requested, so the tap only
                    // dismisses the dialog.
                    if (activity != null) {
                        // 录制前依次申请相机和麦克风权限
                        activity.cameraPermission { cameraGranted ->
                            if (cameraGranted) {
                                // The microphone is requested only after the camera is granted. A
                                // refusal at either step ends the chain without any message.
                                activity.microphonePermission { microphoneGranted ->
                                    if (microphoneGranted) {
                                        context.startActivity(
                                            Intent(context, RecordActivity::class.java)
                                                .fillIntentArguments(FILE_NAME to fileName)
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // This runs right after the requests are made, not after their callbacks fire,
                    // so the dialog is already gone while the permission results are pending.
                    dialog.dismiss()
                }
            }
            addView(buttons)
            buttons.layoutParams = (buttons.layoutParams as LinearLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                bottomMargin = 8.dp
            }
        }
        addView(content)
        content.layoutParams = (content.layoutParams as FrameLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
    dialog.setContentView(contentLayout)

    // setContentView has attached contentLayout to the window and given it params. Widening it to
    // the system screen width from displayMetrics makes the dialog span the whole screen.
    contentLayout.layoutParams = contentLayout.layoutParams.apply {
        width = displayMetrics.widthPixels
    }

    // window is nullable, hence the safe calls. BOTTOM gravity places the full-width panel at the
    // screen bottom.
    dialog.window?.setGravity(Gravity.BOTTOM)
    dialog.window?.setWindowAnimations(R.style.BottomDialog_Animation)
    dialog.show()

    return dialog

}

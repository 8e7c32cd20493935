/*
 * Opens the prompter on a small text file and works through the drawer's three colour rows, each
 * found by its label. For each row it checks that the row's circle shows the promoter view's
 * colour. A cancelled colour dialog must leave both unchanged. A confirmed one must change both to
 * the same new value. At the end it checks that the background colour is the view's own
 * background.
 */
package com.talnolin.promoter.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DrawerColourTest {
    @Test
    fun colourRowsRepaintTheirCircleAndThePrompter() {
        val app = RuntimeEnvironment.getApplication()
        // The prompter is opened below with FILE_NAME "a.txt", so the file must be in the app's
        // external files directory first.
        File(app.getExternalFilesDir(null), "a.txt").writeText("一\n二")
        val activity = Robolectric.buildActivity(PromoterActivity::class.java,
            Intent(app, PromoterActivity::class.java).putExtra(FILE_NAME, "a.txt")).setup().get()
        val view = activity.promoterView
        // The getters are lambdas because the colours change inside the loop and must be read
        // fresh each time.
        val rows = mapOf<String, () -> Int>(
            "未读颜色" to { view.colorPending },
            "当前颜色" to { view.colorCurrent },
            "背景颜色" to { view.colorBackgroundActivity })

        for ((label, colour) in rows) {
            // single fails unless exactly one FlexboxLayout has a first TextView with this label.
            val row = activity.window.decorView.all().filterIsInstance<FlexboxLayout>()
                .single { (it.getChildAt(0) as? TextView)?.text == label }
            // The circle is the row's second child. Its GradientDrawable colour is a
            // ColorStateList, and only its default colour is compared.
            val circle = { ((row.getChildAt(1) as ImageView).background as GradientDrawable).color!!.defaultColor }
            val before = colour()
            assertEquals(label, before, circle())

            // Cancel comes first and must change nothing. Confirm comes second with the same
            // slider value and must apply it.
            for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
                row.performClick()
                val dialog = ShadowAlertDialog.getLatestAlertDialog()
                dialog.window!!.decorView.all().filterIsInstance<SeekBar>().last().progress = 30
                dialog.getButton(button).performClick()
                // Runs the work posted by the button click before the colours are read.
                shadowOf(Looper.getMainLooper()).idle()
                if (button == DialogInterface.BUTTON_NEGATIVE) assertEquals(label, listOf(before, before), listOf(colour(), circle()))
            }
            assertNotEquals(label, before, colour())
            assertEquals(label, colour(), circle())
        }
        // The background colour must reach the view as a plain ColorDrawable.
        assertEquals(view.colorBackgroundActivity, (view.background as ColorDrawable).color)
    }
}

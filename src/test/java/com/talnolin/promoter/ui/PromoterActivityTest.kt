/*
 * Covers PromoterActivity end to end. txt and edit files are cut into rows by width and newline.
 * docx and pdf files are parsed on a worker thread, and files that cannot be parsed close the
 * screen. The bottom bar counts down three seconds, then scrolls, and a second tap resets
 * everything. The drawer's mirror, text size, line spacing and speed controls change the promoter
 * view. The Choreographer is paused before every test, so frames advance only through idle(), and
 * openPrompter polls real time until the parse is done.
 */
package com.talnolin.promoter.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.talnolin.promoter.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers

/** Lets [ms] pass 1 ms at a time: frames (paused Choreographer, every 15 ms) and posted work interleave as on a device. */
private fun idle(ms: Long) = repeat(ms.toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)) }

/** Writes the file, opens the prompter on it and waits (parsers run on a worker thread) until [ready]. */
private fun openPrompter(name: String, bytes: ByteArray, ready: (PromoterActivity) -> Boolean = { true }): PromoterActivity {
    // The file goes where the prompter looks for the "file_name" extra.
    val context = RuntimeEnvironment.getApplication()
    File(context.getExternalFilesDir(null), name).writeBytes(bytes)
    val intent = Intent(context, PromoterActivity::class.java).putExtra("file_name", name)
    val activity = Robolectric.buildActivity(PromoterActivity::class.java, intent).setup().get()
    // Up to 20 s of real time. Sleeping gives the worker thread time, and idle(20) delivers what
    // it posts to the main thread. If ready never holds, the loop just ends and the caller's
    // checks decide.
    val end = System.currentTimeMillis() + 20_000
    while (!ready(activity) && System.currentTimeMillis() < end) { Thread.sleep(50); idle(20) }
    // Extra time for the rows to be laid out after ready holds.
    idle(100)
    return activity
}

/**
 * One hundred short lines, "row 1" to "row 100", enough to scroll.
 */
private val longText = (1..100).joinToString("\n") { "row $it" }.toByteArray()

/** The view and every view under it. */
internal fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/**
 * drop(1) removes the promoter view itself. Every other view must be a TextView row, or the cast
 * fails.
 */
private fun PromoterActivity.rows() = promoterView.all().drop(1).map { (it as TextView).text.toString() }

/**
 * single fails unless the screen has exactly one DrawerLayout.
 */
private fun PromoterActivity.drawer() = window.decorView.all().filterIsInstance<DrawerLayout>().single()

/** Title bar buttons: back, menu. */
private fun PromoterActivity.titleButtons() = ((drawer().getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).let { it.getChildAt(0) to it.getChildAt(1) }

/** Lets ~1 s of frames pass, drawing the screen as a display would (the drawer slides in draw). */
private fun PromoterActivity.frames() {
    // 60 frames of 16 ms, drawn onto an off-screen bitmap of the window's size.
    val screen = window.decorView
    val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
    repeat(60) { idle(16); screen.draw(canvas) }
}

@RunWith(RobolectricTestRunner::class)
class PromoterActivityTest {
    /**
     * Set before each test so no frame runs except when idle() moves the clock.
     */
    @Before
    fun exactClock() = ShadowChoreographer.setPaused(true)

    @Test
    fun documentsShowTheirTextInRowsCutByWidthAndNewline() {
        // 320 px wide, 32 px text: ten characters a row.
        for (ext in listOf("txt", "edit")) {
            // "abcdefghijklmno" is 15 characters, which gives a full row of 10 and a row of 5. The
            // newline starts "xy" on its own row.
            assertEquals(listOf("abcdefghij", "klmno", "xy"), openPrompter("a.$ext", "abcdefghijklmno\nxy".toByteArray()).rows())
        }
        // Waiting also stops if the screen is finishing, so a failed parse does not wait the full
        // 20 s.
        val hasText = { a: PromoterActivity -> a.isFinishing || a.rows().any { it.isNotEmpty() } }
        // A docx with one paragraph, built in memory with POI.
        val docx = ByteArrayOutputStream().also { XWPFDocument().apply { createParagraph().createRun().setText("Hello docx") }.write(it) }.toByteArray()
        assertEquals(listOf("Hello docx"), openPrompter("b.docx", docx, hasText).rows())
        // PdfBox's Android resources are set up before the PDF is built.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication())
        val pdf = ByteArrayOutputStream().also { out ->
            PDDocument().use { doc ->
                val page = PDPage().also { doc.addPage(it) }
                PDPageContentStream(doc, page).use {
                    // One line of Helvetica 12 text at (50, 700) on the page.
                    it.beginText(); it.setFont(PDType1Font.HELVETICA, 12f); it.newLineAtOffset(50f, 700f)
                    it.showText("Hello pdf"); it.endText()
                }
                doc.save(out)
            }
        }.toByteArray()
        // Only the first row is compared.
        assertEquals("Hello pdf", openPrompter("c.pdf", pdf, hasText).rows().first())
    }

    @Test
    fun documentsThatCannotBeParsedCloseTheScreen() {
        for (ext in listOf("docx", "pdf")) {
            // Four arbitrary bytes are neither a docx nor a pdf, so the wait ends once the screen
            // is finishing.
            assertTrue(ext, openPrompter("bad.$ext", byteArrayOf(1, 2, 3, 4)) { it.isFinishing }.isFinishing)
        }
    }

    @Test
    fun bottomBarCountsDownThenScrollsAndTappingAgainStops() {
        val activity = openPrompter("long.txt", longText)
        val pv = activity.promoterView
        // The bar is the parent of the record view. text1 shows the countdown, and the dots are
        // the ImageViews in the first child of the promoter view's parent.
        val bar = activity.findViewById<View>(R.id.record).parent as ViewGroup
        val label = activity.findViewById<TextView>(android.R.id.text1)
        val dots = (pv.parent as ViewGroup).getChildAt(0).all().filterIsInstance<ImageView>()
        val watch = bar.all().filterIsInstance<TextView>().single { it.text == "00:00:00" }
        assertEquals(3, dots.size)

        bar.performClick()
        // Each second the label goes from 3s to 2s, 1s, 0s, and one dot hides, so the count of
        // visible dots equals the seconds left.
        for (left in 2 downTo 0) {
            idle(1000)
            assertEquals("${left}s", label.text)
            assertEquals(left, dots.count { it.visibility == View.VISIBLE })
        }
        // Scrolling starts one second after "0s". After 1.5 s more the list has moved and the
        // stopwatch has left 00:00:00.
        idle(1000)
        assertTrue(pv.isRunEnabled)
        idle(1500)
        assertTrue(pv.computeVerticalScrollOffset() > 0)
        assertNotEquals("00:00:00", watch.text)
        // The current row, past the first, is in the current colour; the others in the pending one.
        assertTrue(pv.current > 0)
        val manager = pv.layoutManager as LinearLayoutManager
        for (position in manager.findFirstVisibleItemPosition()..manager.findLastVisibleItemPosition()) {
            val row = manager.findViewByPosition(position) as TextView
            // Each visible row's text colour must match the view's current or pending colour.
            assertEquals(row.text.toString(), if (position == pv.current) pv.colorCurrent else pv.colorPending, row.currentTextColor)
        }

        // A second tap stops scrolling and resets the offset, the countdown label, the dots and
        // the stopwatch.
        bar.performClick()
        idle(100)
        assertFalse(pv.isRunEnabled)
        assertEquals(0, pv.computeVerticalScrollOffset())
        assertEquals("3s", label.text)
        assertTrue(dots.all { it.visibility == View.VISIBLE })
        assertEquals("00:00:00", watch.text)
    }

    @Test
    fun backClosesTheDrawerWhenOpenElseTheScreenAndMenuToggles() {
        val activity = openPrompter("m.txt", "hi".toByteArray())
        val drawer = activity.drawer()
        val (back, menu) = activity.titleButtons()
        val bar = activity.findViewById<View>(R.id.record).parent as View
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        // The drawer slides during drawing, so frames() must run before its state is read.
        menu.performClick(); activity.frames()
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        menu.performClick(); activity.frames()
        assertFalse(drawer.isDrawerOpen(Gravity.END))

        menu.performClick(); activity.frames()
        // With the drawer open, the bottom bar only closes it.
        bar.performClick(); activity.frames()
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        // Four seconds would be enough for the countdown to finish, yet the view must not be
        // running, so the tap started nothing.
        idle(4000)
        assertFalse(activity.promoterView.isRunEnabled)

        menu.performClick(); activity.frames()
        // With the drawer open, back only closes it. The next back finishes the screen.
        back.performClick(); activity.frames()
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        assertFalse(activity.isFinishing)
        back.performClick()
        assertTrue(activity.isFinishing)
    }
}

/**
 * Checks the drawer's controls against the promoter view: the mirror toggles, the text size and
 * line spacing steppers, and the speed bar.
 */
@RunWith(RobolectricTestRunner::class)
class PromoterDrawerTest {
    @Before
    fun exactClock() = ShadowChoreographer.setPaused(true)

    /**
     * single fails unless exactly one TextView in the drawer has this text.
     */
    private fun PromoterActivity.labelled(text: String) = drawer().all().filterIsInstance<TextView>().single { it.text == text }

    /** The row's minus button, value and plus button. */
    private fun PromoterActivity.stepper(text: String) = ((labelled(text).parent as ViewGroup).getChildAt(1) as ViewGroup)
        .let { Triple(it.getChildAt(0), it.getChildAt(1) as TextView, it.getChildAt(2)) }

    /**
     * Opens the drawer with the title bar's menu button and lets the slide finish.
     */
    private fun PromoterActivity.openDrawer() { titleButtons().second.performClick(); frames() }

    @Test
    fun mirrorTogglesFlipTheTextAndSwapTheirIcons() {
        val activity = openPrompter("m.txt", "hi".toByteArray())
        activity.openDrawer()
        val pv = activity.promoterView
        // For each toggle, the scale is -1 when mirrored and 1 when not. The icon swaps between
        // the disabled and enabled drawable.
        for ((text, scale, icons) in listOf(
            Triple("左右翻转", { pv.scaleX }, R.drawable.ic_mirror_leftright_disabled to R.drawable.ic_mirror_leftright),
            Triple("上下翻转", { pv.scaleY }, R.drawable.ic_mirror_updown_disabled to R.drawable.ic_mirror_updown))) {
            // The toggle's icon is the first child of its label's parent.
            val icon = (activity.labelled(text).parent as ViewGroup).getChildAt(0) as ImageView
            fun mirrored(on: Boolean) {
                assertEquals(text, if (on) -1f else 1f, scale())
                assertEquals(text, if (on) icons.second else icons.first, shadowOf(icon.drawable).createdFromResId)
            }
            mirrored(false)
            icon.performClick(); mirrored(true)
            icon.performClick(); mirrored(false)
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun textSizeAndLineSpacingStepWithinTheirBounds() {
        val activity = openPrompter("s.txt", "hi".toByteArray())
        activity.openDrawer()
        val pv = activity.promoterView
        val (smaller, size, larger) = activity.stepper("字体大小")
        // The shown number equals the view's textSize in pixels.
        fun size(expected: Int) { assertEquals("$expected", size.text); assertEquals(expected.toFloat(), pv.textSize) }
        size(32)
        smaller.performClick(); size(32)
        larger.performClick(); size(34)
        larger.performClick(); size(36)
        smaller.performClick(); size(36)
        // Thirty more steps of 2 from 36 would reach 96, but the size stops at 86.
        repeat(30) { larger.performClick() }; size(86)
        smaller.performClick(); size(84)

        // Shown in dp, stored in pixels: density 1.5 here.
        val (less, spacing, more) = activity.stepper("行宽")
        // Pixels are the dp value times 1.5 with the fraction dropped: 5 dp is 7 px, 10 dp is 15
        // px, 1 dp is 1 px.
        fun spacing(dp: Int, px: Int) { assertEquals("$dp", spacing.text); assertEquals(px, pv.linePadding) }
        more.performClick(); spacing(5, 7)
        // The spacing stops at 10 dp going up and at 1 dp going down.
        repeat(10) { more.performClick() }; spacing(10, 15)
        repeat(20) { less.performClick() }; spacing(1, 1)
    }

    @Test
    fun speedBarSetsTheIntervalAndReleasingItKeepsOneScrollingChain() {
        val activity = openPrompter("long.txt", longText)
        val pv = activity.promoterView
        (activity.findViewById<View>(R.id.record).parent as View).performClick()
        // Three seconds of countdown plus one before scrolling, as in the bottom bar test.
        idle(4000)
        activity.openDrawer()
        // 320 px wide, 32 px text, 16 px spacing: progress 50 gives 11 ms a 2 px step.
        assertEquals(11L, pv.scrollingTime)
        val bar = activity.drawer().all().filterIsInstance<SeekBar>().single()
        // A down and an up at x, half way up the bar, both stamped with the current time.
        fun tap(x: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            val now = SystemClock.uptimeMillis()
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, it, x, bar.height / 2f, 0))
        }
        tap(0f)
        assertEquals(0, bar.progress)
        // Progress 0 gives the slowest interval, 16 ms. Progress 100 gives the fastest, 8 ms.
        assertEquals(16L, pv.scrollingTime)
        tap(bar.width.toFloat())
        assertEquals(100, bar.progress)
        assertEquals(8L, pv.scrollingTime)

        // Letting go restarted the poll at the new speed: still scrolling, one poll pending, not two.
        assertTrue(pv.isPlaying())
        // Walks the main looper's pending messages through their private fields and counts those
        // that would run the view's poll task.
        fun pendingPolls() = generateSequence(ReflectionHelpers.getField<Message?>(Looper.getMainLooper().queue, "mMessages")) { ReflectionHelpers.getField<Message?>(it, "next") }.count { it.callback === pv.autoPollTask }
        assertEquals(1, pendingPolls())
        val offset = pv.computeVerticalScrollOffset()
        idle(200)
        assertTrue(pv.computeVerticalScrollOffset() > offset)
        // After 200 ms the view has scrolled further, and exactly one poll is still pending.
        assertEquals(1, pendingPolls())
    }
}

/*
 * Full-screen prompter: initUI builds the whole view tree in code inside a drawer layout, then
 * loads the file named by the FILE_NAME extra into promoterView, parsing .docx and .pdf and
 * reading any other file as text. A tap on the bottom bar starts countDown, which posts steps on a
 * main-thread Handler; these hide the three dots one second apart and, at four seconds, start the
 * stopwatch and scrolling. A later tap resets through resetCountDown, and onDestroy drops pending
 * steps. Several fields are lazy findViewById lookups by ids assigned in initUI, so they work only
 * after onCreate has run it.
 */
package com.talnolin.promoter.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout

import com.talnolin.promoter.PromoterView
import com.talnolin.promoter.R
import com.talnolin.promoter.ext.StopWatchController
import com.talnolin.promoter.ext._DrawerLayout
import com.talnolin.promoter.ext._LinearLayout
import com.talnolin.promoter.ext._RelativeLayout
import com.talnolin.promoter.ext.dp
import com.talnolin.promoter.ext.reCalc
import com.talnolin.promoter.parser.parseDocx
import com.talnolin.promoter.parser.parsePdf

import java.io.File
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

const val FILE_NAME = "file_name"

/**
 * Prompter screen built in code: a title bar, a mirrorable text area with three countdown dots, a
 * bottom bar, and an END-side settings drawer.
 */
open class PromoterActivity : BaseActivity() {
    /**
     * Looked up by the R.id.record id that initUI gives the record button, so first access must
     * come after initUI.
     */
    protected val ivRecord by lazy { findViewById<ImageView>(R.id.record) }
    val promoterView by lazy { PromoterView(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initUI()
    }

    // Builds the side drawer holding the scroll speed slider and the mirror toggle
    protected val drawer: (_DrawerLayout) -> Unit = { layout ->
        val drawerTextColor = Color.WHITE
        val scrollView = ScrollView(layout.context)
        scrollView.setBackgroundColor(Color.BLACK)
        val menu = LinearLayout(scrollView.context)
        menu.orientation = LinearLayout.VERTICAL

        val speed = SeekBar(menu.context)
        seekBar = speed
        menu.addView(speed, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val mirror = ImageView(menu.context)
        mirror.setImageResource(R.drawable.ic_mirror_leftright_disabled)
        mirror.setOnClickListener(MirrorToggleListener(mirror, this, drawerTextColor))
        menu.addView(mirror, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL })

        scrollView.addView(menu)
        layout.addView(scrollView, DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.END))
    }

    /**
     * Builds the drawer layout, title bar, mirrorable text area and bottom bar and sets them as
     * content, then starts loading the file last, after promoterView is already in the hierarchy.
     */
    protected open fun initUI(){

        // Receives the loaded text: null closes the screen, and anything else becomes
        // promoterView's text with running left off until a countdown ends.
        val onParsed: (String?) -> Unit = {
            if (it != null) {
                promoterView.apply {
                    linePadding = 16
                    colorPending = resources.getColor(android.R.color.white)
                    isRunEnabled = false

                    text = it
                }
            } else {
                finish()
            }
        }

        val layout = _DrawerLayout(this)
        setContentView(layout)

        layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)

        // Turns a touch sequence into a click: DOWN records the start point, a MOVE farther than
        // 8.dp from it cancels the click, and UP calls performClick only if the click was never
        // cancelled.
        layout.setOnTouchListener(object : View.OnTouchListener {
            var x: Float = 0f
            var y: Float = 0f
            var isClick: Boolean = false

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        x = event.x
                        y = event.y
                        isClick = true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Straight-line distance from the DOWN point; with dx 3 and dy 4 it is 5,
                        // which is still a click if 8.dp is larger than 5.
                        val dis = sqrt(abs(x - event.x).pow(2) + abs(y - event.y).pow(2))
                        if (dis > 8.dp) {
                            isClick = false
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        if (isClick) {
                            layout.performClick()
                        }
                    }
                }

                // Consuming every event, DOWN included, keeps the MOVE and UP events of the same
                // gesture coming to this listener.
                return true
            }

        })

        val root = _LinearLayout(layout.context)
        root.orientation = LinearLayout.VERTICAL

        // Title bar: back button on the start side, menu button on the end side
        val titleBar = _RelativeLayout(root.context)
        titleBar.gravity = Gravity.CENTER_VERTICAL

        val back = ImageView(titleBar.context)
        back.setImageResource(R.drawable.ic_baseline_arrow_back_ios_24)
        back.setOnClickListener {
            // Back first closes an open END drawer; only with the drawer closed does it leave the
            // screen.
            if (!layout.isDrawerOpen(Gravity.END)) {
                finish()
            } else {
                layout.closeDrawer(Gravity.END)
            }
        }
        titleBar.addView(back)
        // The params are read after addView because the parent assigns them then; before that they
        // are null and the cast would fail.
        back.layoutParams = (back.layoutParams as RelativeLayout.LayoutParams).apply {
            width = RelativeLayout.LayoutParams.WRAP_CONTENT
            height = RelativeLayout.LayoutParams.WRAP_CONTENT
            marginStart = 16.dp
            addRule(RelativeLayout.CENTER_VERTICAL)
        }

        val menu = ImageView(titleBar.context)
        menu.setImageResource(R.drawable.ic_baseline_menu_24)
        menu.setOnClickListener {
            if (!layout.isDrawerOpen(Gravity.END)) {
                layout.openDrawer(Gravity.END)
            } else {
                layout.closeDrawer(Gravity.END)
            }
        }
        titleBar.addView(menu)
        menu.layoutParams = (menu.layoutParams as RelativeLayout.LayoutParams).apply {
            width = RelativeLayout.LayoutParams.WRAP_CONTENT
            height = RelativeLayout.LayoutParams.WRAP_CONTENT
            marginEnd = 16.dp
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
        }

        root.addView(titleBar)
        titleBar.layoutParams = (titleBar.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = 48.dp
            marginStart = 16.dp
        }

        // Mirrorable area with the countdown dots and the prompter text
        val reverseLayout = _RelativeLayout(root.context)
        // This id lets the layoutReverse lookup find the mirrorable area.
        reverseLayout.id = android.R.id.text2

        val dots = _LinearLayout(reverseLayout.context)
        // Adds three dots; circles keeps them in insertion order, so countDown hides index 2 first
        // and index 0 last.
        for (i in 0..2) {
            val circle = ImageView(dots.context)
            circle.setImageResource(R.drawable.red_circle)
            circles.add(circle)
            dots.addView(circle)
            circle.layoutParams = (circle.layoutParams as LinearLayout.LayoutParams).apply {
                width = LinearLayout.LayoutParams.WRAP_CONTENT
                height = LinearLayout.LayoutParams.WRAP_CONTENT
                marginStart = 4.dp
                marginEnd = 4.dp
            }
        }
        reverseLayout.addView(dots)

        reverseLayout.addView(promoterView)
        promoterView.apply {
            isRunEnabled = false
            isNestedScrollingEnabled = false
            // Same tap detection as on the drawer layout, but a tap calls promoterView's own
            // performClick.
            setOnTouchListener(object : View.OnTouchListener {
                var x: Float = 0f
                var y: Float = 0f
                var isClick: Boolean = false

                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            x = event.x
                            y = event.y
                            isClick = true
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val dis = sqrt(abs(x - event.x).pow(2) + abs(y - event.y).pow(2))
                            if (dis > 8.dp) {
                                isClick = false
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            if (isClick) {
                                performClick()
                            }
                        }
                    }

                    return true
                }

            })
        }
        promoterView.layoutParams = (promoterView.layoutParams as RelativeLayout.LayoutParams).apply {
            width = RelativeLayout.LayoutParams.MATCH_PARENT
            height = RelativeLayout.LayoutParams.MATCH_PARENT
        }

        root.addView(reverseLayout)
        reverseLayout.layoutParams = (reverseLayout.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            // Zero height with weight 1 gives this area all the vertical space the title and
            // bottom bars leave.
            height = 0
            weight = 1.0f
        }

        // Bottom bar: countdown label, countdown value, stopwatch and record button
        val bottomBar = _RelativeLayout(root.context)

        val label = TextView(bottomBar.context)
        label.text = "倒计时"
        // countDown, onScrollStarted and resetCountDown toggle this label's visibility through
        // layoutCountDown.
        layoutCountDown = label
        bottomBar.addView(label)
        label.layoutParams = (label.layoutParams as RelativeLayout.LayoutParams).apply {
            width = RelativeLayout.LayoutParams.WRAP_CONTENT
            height = RelativeLayout.LayoutParams.WRAP_CONTENT
            topMargin = 2.dp
            marginStart = 16.dp
        }

        val countDownText = TextView(bottomBar.context)
        // This id lets the tvCountDown lookup find the number that countDown steps from 3s down to
        // 0s.
        countDownText.id = android.R.id.text1
        countDownText.text = "3s"
        bottomBar.addView(countDownText)
        countDownText.layoutParams = (countDownText.layoutParams as RelativeLayout.LayoutParams).apply {
            width = RelativeLayout.LayoutParams.WRAP_CONTENT
            height = RelativeLayout.LayoutParams.WRAP_CONTENT
            addRule(RelativeLayout.CENTER_VERTICAL)
            marginStart = 16.dp
        }

        val timer = TextView(bottomBar.context)
        timer.text = "00:00:00"
        timer.typeface = Typeface.MONOSPACE
        stopWatchController.textView = timer
        bottomBar.addView(timer)
        timer.layoutParams = (timer.layoutParams as RelativeLayout.LayoutParams).apply {
            width = RelativeLayout.LayoutParams.WRAP_CONTENT
            height = RelativeLayout.LayoutParams.WRAP_CONTENT
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        val record = ImageView(bottomBar.context)
        record.setImageResource(R.drawable.ic_btn_record)
        // The id lets ivRecord find this button, whose icon countDown and resetCountDown swap
        // between stop and record.
        record.id = R.id.record
        bottomBar.addView(record)
        record.layoutParams = (record.layoutParams as RelativeLayout.LayoutParams).apply {
            width = 64.dp
            height = 64.dp
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
            marginEnd = 16.dp
        }
        // A tap anywhere on the bar closes an open drawer; otherwise it starts the countdown or,
        // once scrolling runs, resets. isRunEnabled stays false during the four-second countdown,
        // so a tap then calls countDown again, which resets and restarts it.
        bottomBar.setOnClickListener {
            if (!layout.isDrawerOpen(Gravity.END)) {
                if (!promoterView.isRunEnabled) {
                    countDown()
                } else {
                    resetCountDown()
                }
            } else {
                layout.closeDrawer(Gravity.END)
            }
        }

        root.addView(bottomBar)
        bottomBar.layoutParams = (bottomBar.layoutParams as LinearLayout.LayoutParams).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        root.minimumHeight = 96.dp

        layout.addView(root)

        PromoterDrawerInit(this)(layout)

        // The suffix is matched case-sensitively: .docx and .pdf go to their parsers with an error
        // handler that finishes the screen, and any other name is read whole as text from the
        // app's external files directory.
        if (fileName.endsWith(".docx")) {
            parseDocx(fileName, onParsed).onError { finish() }.execute()
        } else if (fileName.endsWith(".pdf")) {
            parsePdf(fileName, onParsed).onError { finish() }.execute()
        } else {
            onParsed(File(getExternalFilesDir(null).toString() + "/" + fileName).readText())
        }
    }

    /**
     * The launching intent must carry FILE_NAME; without it the !! throws the first time initUI
     * reads this.
     */
    protected val fileName by lazy { intent.getStringExtra(FILE_NAME)!! }
    protected lateinit var layoutCountDown: View
    private val tvCountDown by lazy { findViewById<TextView>(android.R.id.text1) }
    val layoutReverse by lazy { findViewById<View>(android.R.id.text2) }
    var seekBar: SeekBar? = null
    /**
     * Built on the main thread with the activity, so every posted countdown step runs there;
     * removeCallbacksAndMessages(null) in resetCountDown and onDestroy drops all of them.
     */
    private val handler = Handler()
    protected val stopWatchController = StopWatchController(null)
    protected val circles = ArrayList<ImageView>()

    @SuppressLint("SetTextI18n")
    fun countDown() {
        layoutCountDown.visibility = View.VISIBLE
        resetCountDown()
        ivRecord.setImageResource(R.drawable.ic_btn_stop)


        // For i = 0 the step runs at 1000 ms, hides circles[2] and shows 2s; i = 1 runs at 2000 ms
        // with circles[1] and 1s; i = 2 runs at 3000 ms with circles[0] and 0s.
        for (i in 0..2) {
            handler.postDelayed({
                circles[2 - i].visibility = View.INVISIBLE
                tvCountDown.text = "${2 - i}s"
            }, (i + 1L) * 1000L)
        }

        // Fires one second after the last dot is hidden; isRunEnabled set here is what the bottom
        // bar checks to choose reset over a new countdown.
        handler.postDelayed({
            stopWatchController.start()
            promoterView.isRunEnabled = true
            promoterView.startPoll()
            promoterView.invalidate()
            onScrollStarted()
        }, 4000L)
    }

    /**
     * Open so subclasses can add to the start of scrolling; seekBar must have been assigned before
     * this runs, or the !! throws.
     */
    protected open fun onScrollStarted(){
        // Passes 150 plus 1.5 times the slider progress, truncated: progress 0 gives 150, 33 gives
        // 199 (49.5 cut to 49), and 100 gives 300.
        promoterView.reCalc(150 + (1.5 * seekBar!!.progress).toInt())
        layoutCountDown.visibility = View.INVISIBLE
        tvCountDown.visibility = View.INVISIBLE
    }

    /**
     * Returns the screen to its pre-start state: text back at the top with current 0, polling
     * stopped, all dots and the 3s label shown, pending countdown steps dropped, running off,
     * record icon back and stopwatch stopped.
     */
    fun resetCountDown() {
        promoterView.apply {
            current = 0
            post { invalidate() }
        }
        layoutCountDown.visibility = View.VISIBLE
        tvCountDown.visibility = View.VISIBLE
        promoterView.stopPoll()
        circles.forEach { it.visibility = View.VISIBLE }
        // Dropping the pending steps here keeps a queued four-second step from turning running
        // back on after the reset.
        handler.removeCallbacksAndMessages(null)
        promoterView.scrollToPosition(0)
        promoterView.isRunEnabled = false

        tvCountDown.text = "3s"
        ivRecord.setImageResource(R.drawable.ic_btn_record)
        stopWatchController.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the screen, as with Back, drops the countdown steps and stops the stopwatch.
        handler.removeCallbacksAndMessages(null)
        stopWatchController.stop()
    }

}

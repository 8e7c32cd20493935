/*
 * Shows text as a vertical scrolling teleprompter. The adapter splits the text into single-line
 * rows that fit the view width at the given text size. Each row is colored by whether its position
 * equals `current`. A scroll listener moves `current` to the first fully visible row that reaches
 * a fixed middle line, then posts rebinds of the old and new rows. Auto-scroll is a Runnable that
 * reposts itself every `scrollingTime` ms while `isRunning` and `isRunEnabled` hold; a touch-down
 * cancels it and `stopNestedScroll` restarts it.
 */
package com.talnolin.promoter

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnolin.promoter.ext.displayMetrics
import com.talnolin.promoter.ext.dp
import com.talnolin.promoter.ext.sp
import java.lang.ref.WeakReference

class PromoterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    // 当前高亮行的位置
    var current = 0

    var isFlipHorizontal = false
        set(value) {
            field = value
            // A negative scale mirrors the whole list around its center; the rows and their order
            // are unchanged.
            scaleX = if (value) -1F else 1F
        }

    var isFlipVertical = false
        set(value) {
            field = value;
            scaleY = if (value) -1F else 1F;
        }

    /**
     * Rows come pre-split by calcTextData, so each holder shows exactly one line.
     */
    private class PromoterViewHolder(val textView: TextView) : ViewHolder(textView) {
        init {
            with(textView) {
                isSingleLine = true
                maxLines = 1
            }
        }
    }

    private class PromoterAdapter(private val context: Context) : Adapter<PromoterViewHolder>() {
        private val data = ArrayList<String>()
        /**
         * Set when the adapter is attached; onBindViewHolder reads `current` and the colors
         * through it, and falls back to black when the view is gone.
         */
        var mReference: WeakReference<PromoterView>? = null

        var text: String = ""
            set(value) {
                field = value
                calcTextData()
            }

        /**
         * Holds 96 until onSizeChanged or onLayout supplies the real pixel width; each set
         * re-splits the text.
         */
        var width: Int = 96
            set(value) {
                field = value
                calcTextData()
            }

        var textSize = 32F

        /**
         * With empty text this yields a single empty row, so itemCount is at least 1 once the
         * adapter exists.
         */
        init {
            calcTextData()
        }

        constructor(text: String, context: Context) : this(context) {
            this.text = text
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            mReference = WeakReference(recyclerView as PromoterView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoterViewHolder = PromoterViewHolder(TextView(parent.context))

        override fun onBindViewHolder(holder: PromoterViewHolder, position: Int) {
            val view = mReference?.get()
            if (holder.textView.text.toString() !== data[position]) {
                holder.textView.apply {
                    text = data[position]
                    textSize = this@PromoterAdapter.textSize
                }
            }
            // The color is picked on every bind, which is why notifyItemChanged is enough to
            // recolor a row.
            holder.textView.setTextColor(when {
                view != null && position == view.current -> view.colorCurrent
                view != null -> view.colorPending
                else -> Color.BLACK
            })
        }

        override fun getItemCount(): Int = data.size

        // 把文字拆分到字符串数组中
        private fun calcTextData() {
            data.clear()
            // Characters per row are found by integer division, e.g. width 1080 and textSize.sp 96
            // give 11.
            val sw: Int = width / textSize.sp
            var index = 0
            var temp = StringBuilder()

            // Example with sw 3 and "abcd\ne": 'd' flushes "abc", '\n' flushes "d" without being
            // stored, and the end flushes "e". A newline right after a full row adds no empty row,
            // but "\n\n" keeps a blank row.
            text.forEach { char ->
                if (index >= sw || char == '\n') {
                    data.add(temp.toString())
                    temp = StringBuilder()
                    index = 0
                }

                if (char != '\n') {
                    temp.append(char)
                    index++
                }
            }

            // The last piece is always pushed, so trailing newlines and empty text each leave an
            // empty row.
            data.add(temp.toString())
            notifyDataSetChanged()
        }
    }

    private class SpacesItemDecoration(var space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Rows get `space` below as the gap between lines; for the last row this is replaced
            // by half the height, not added to it.
            outRect.bottom = space
            // 首行与末行留出半个控件高度，使其能滚动到中间位置
            if (parent.getChildAdapterPosition(view) == 0) {
                // For a 1000 px tall list, the first row starts 500 px down, so it can scroll up
                // to the middle.
                outRect.top = parent.height / 2
            }
            // With no adapter, the fallback of 1 means only position 0 matches.
            if (parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 1) - 1) {
                outRect.bottom = parent.height / 2
            }
        }
    }

    private val promoterAdapter: PromoterAdapter by lazy { PromoterAdapter(context) }
    /**
     * This starts at the same 4.dp as linePadding; the linePadding setter changes `space` and
     * rebinds so the offsets are measured again.
     */
    private val spaceItemDecoration: SpacesItemDecoration = SpacesItemDecoration(4.dp)

    // 要显示的文字
    var text: String = ""
        set(value) {
            field = value
            promoterAdapter.text = value
        }

    // 文字大小。单位sp
    var textSize: Float = 32F
        set(value) {
            field = value
            // This value is only stored. The split uses it the next time the adapter's text or
            // width is set, and onLayout sets the width on every layout.
            promoterAdapter.textSize = value
        }

    // 行间距。单位px
    var linePadding: Int = 4.dp
        set(value) {
            field = value
            spaceItemDecoration.space = value
            promoterAdapter.notifyDataSetChanged()
        }

    // 当前行字体颜色
    var colorCurrent: Int = Color.RED

    // 其他行字体颜色
    var colorPending: Int = Color.WHITE

    // 背景颜色
    var colorBackgroundActivity: Int = Color.BLACK
        set(value) {
            field = value
            setBackgroundColor(value)
        }

    // 每次滚动之间的间隔时间。单位毫秒。
    var scrollingTime = 150L
        set(value) {
            field = value
            Log.d("zrt", "scrollingTime=$value")
        }

    // 自动滚动轮询任务
    class AutoPollTask(reference: PromoterView) : Runnable {
        private val mReference: WeakReference<PromoterView> = WeakReference(reference)

        /**
         * Speed is STEP px per `scrollingTime` ms, so the defaults give 2 px every 150 ms. The
         * horizontal part has no effect because the layout manager is vertical.
         */
        val STEP = 2

        override fun run() {
            val view = mReference.get()
            if (view != null && view.isRunning && view.isRunEnabled) {
                view.scrollBy(STEP, STEP)
                // The next tick is posted before the end check, so stopPoll's removeCallbacks can
                // cancel it.
                view.postDelayed(view.autoPollTask, view.scrollingTime)
                if (view.current >= (view.adapter?.itemCount ?: 0) - 1) {
                    view.stopPoll()
                }
            }
        }
    }

    /**
     * There is one lazy instance, so removeCallbacks in stopPoll cancels exactly the ticks this
     * view posts.
     */
    val autoPollTask: AutoPollTask by lazy { AutoPollTask(this) }

    /**
     * 当前是否是运动状态，标识轮询是否正在运行中。
     * [startPoll]方法中，当[isRunEnabled]为true时，此值被更改为true；
     * [autoPollTask]在运行过程中，如果检测到此值为false或者[isRunEnabled]为false时，停止在[autoPollTask]中递归更新。
     */
    var isRunning = false

    // 是否允许轮询滚动
    var isRunEnabled = false
        set(value) {
            field = value
            if (!value) {
                // Turning this off cancels any pending tick at once.
                stopPoll()
            }
        }

    init {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = promoterAdapter
        addOnScrollListener(object : OnScrollListener() {
            // Computed once from the screen height, not the view height, e.g. a 1920 px screen at
            // density 3 gives 960 − 144 = 816.
            val middle = displayMetrics.heightPixels / 2 - 48.dp

            fun View.isCrossMiddle() = y < middle && y + height > middle
            fun View.isOverMiddle() = y > middle
            private fun reCalcPosition() {
                val current = this@PromoterView.current
                val manager = this@PromoterView.layoutManager as LinearLayoutManager
                // Starts at the first fully visible row and advances until a row straddles or lies
                // below the middle line. The loop stops at the last fully visible row.
                this@PromoterView.current = manager.findFirstCompletelyVisibleItemPosition()
                val max = manager.findLastCompletelyVisibleItemPosition()
                while (this@PromoterView.current < max) {
                    val view = manager.findViewByPosition(this@PromoterView.current) ?: continue
                    if (view.isCrossMiddle() || view.isOverMiddle()) break
                    this@PromoterView.current++
                }

                // The old index is kept in the local `current`, so both rows are rebound. The
                // notify is posted because changing items while the list is laid out or scrolled
                // is not allowed.
                if (current != this@PromoterView.current && !isComputingLayout) {
                    post(object : Runnable {
                        override fun run() {
                            promoterAdapter.notifyItemChanged(current)
                            promoterAdapter.notifyItemChanged(this@PromoterView.current)
                        }
                    })
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reCalcPosition()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = reCalcPosition()
        })
        addItemDecoration(spaceItemDecoration)
    }

    fun startPoll() {
        if (isRunEnabled) {
            isRunning = true
            // The first tick comes one `scrollingTime` after the start, not immediately.
            postDelayed(autoPollTask, scrollingTime)
        }
    }

    fun stopPoll() {
        isNestedScrollingEnabled = false
        removeCallbacks(autoPollTask)
    }

    // 是否正在滚动
    fun isPlaying() = isRunning && isRunEnabled

    // 以当前速度重新开始滚动，只保留一条轮询
    fun read() {
        // Removing first keeps a single tick chain even if read is called repeatedly.
        stopPoll()
        startPoll()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        promoterAdapter.width = w
        promoterAdapter.notifyDataSetChanged()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // A zero change duration makes the color swaps from notifyItemChanged take effect at once,
        // without a cross-fade.
        itemAnimator?.changeDuration = 0
        // Assigning the width re-splits the text on each layout, and the split already notifies
        // the adapter.
        promoterAdapter.width = r - l
        promoterAdapter.notifyDataSetChanged()
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (e?.action == MotionEvent.ACTION_DOWN) {
            // A finger-down cancels pending ticks, so auto-scroll does not fight a manual drag.
            stopPoll()
        }
        return super.onTouchEvent(e)
    }

    override fun stopNestedScroll() {
        super.stopNestedScroll()

        // After a drag ends, the highlight jumps to the first fully visible row and polling
        // restarts if it is enabled.
        current = (layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        promoterAdapter.notifyItemChanged(current)

        startPoll()
    }
}

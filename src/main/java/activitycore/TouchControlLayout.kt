package activitycore

import android.content.Context
import android.view.MotionEvent
import com.yandex.dsl.views.layouts.FrameLayoutScope
import tapreport.ViewTapReporter

/**
 * The messenger activity's root frame, built in code: its views take no touch while it is not
 * enabled, and each tap is told to the tap reporter.
 */
class TouchControlLayout(context: Context) : FrameLayoutScope(context) {
    private var touchEnabled = true
    private var tapReporter: ViewTapReporter? = null

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setTapReporter(reporter: ViewTapReporter) {
        tapReporter = reporter
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (touchEnabled && ev.actionMasked == MotionEvent.ACTION_UP) tapReporter?.onTap(ev.x, ev.y)
        return !touchEnabled || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = !touchEnabled || super.onTouchEvent(event)
}

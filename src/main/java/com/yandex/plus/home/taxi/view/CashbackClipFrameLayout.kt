/*
 * Lets a CashbackDrawDelegate paint over the child views, clipped to a rectangle that covers the
 * whole view. The delegate is picked once when the view is built. Each layout keeps the clip rect
 * and the delegate's bounds in step with the view, and each draw pass renders the children before
 * the delegate.
 */
package com.yandex.plus.home.taxi.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.ui.core.gradient.delegate.ComposeCashbackDrawDelegate
import com.yandex.plus.ui.core.gradient.delegate.SimpleCashbackDrawDelegate
import delegate.CashbackDrawDelegate

/**
 * Custom implementation of FrameLayout to draw cashback clip for taxi widget
 *
 * Cashback draw delegate based on consumers brand type and native APIs version
 */
@SuppressLint("ViewConstructor")
internal class CashbackClipFrameLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var drawDelegate: CashbackDrawDelegate
    private val clipRect = Rect()

    /**
     * Runs after the fields above are set up; the software layer holds for every later draw of
     * this view, the delegate's drawing included.
     */
    init {
        drawDelegate = createDrawDelegate()
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private fun createDrawDelegate(): CashbackDrawDelegate {
        val brandType = PlusSdkBrandType.YANDEX
        val brandSupportsCompose = brandType == PlusSdkBrandType.YANGO
        val apiSupportsCompose = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

        // The compose delegate needs both the YANGO brand and API 28 or newer; any other pairing
        // falls back to the simple delegate.
        return when {
            brandSupportsCompose && apiSupportsCompose -> ComposeCashbackDrawDelegate()
            else -> SimpleCashbackDrawDelegate(brandType)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The clip rect is in this view's own coordinates, while the delegate is given the bounds
        // relative to the parent.
        clipRect.set(0, 0, width, height)
        drawDelegate.measure(left, top, right, bottom)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawDelegate.draw(canvas, clipRect)
    }
}

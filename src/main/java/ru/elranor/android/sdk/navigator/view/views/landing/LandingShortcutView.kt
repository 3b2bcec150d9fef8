/*
 * Shortcut view that loads response.shotcutUrl into a WebViewWrapper inside a container, painted
 * with the response's background color when that color parses. Its height is the response height
 * in dp, or a default dimension. Both the primary and the secondary action invoke
 * onNeedShowLanding. That callback is parked on detach and restored on the next attach, and the
 * page reloads on every attach.
 */
package ru.elranor.android.sdk.navigator.view.views.landing

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import extensions.getDimen
import ru.elranor.android.sdk.navigator.models.response.LandingResponse
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewWrapper
import ru.yandex.mobile.gasstations.R
import shortcut.BaseShortcutView

@SuppressLint("ViewConstructor")
internal class LandingShortcutView(
    context: Context,
    private val response: LandingResponse
): BaseShortcutView(context) {

    /**
     * Lookups that found a view are stored by id. Misses are not stored, so a missing view is
     * searched for again on the next call.
     */
    private var viewCache = mutableMapOf<Int, View?>()

    private val view: FrameLayout?
        get() = findCachedView(R.id.contentViewGroup)

    /**
     * It starts as a no-op, and setting it to null disables both actions.
     */
    var onNeedShowLanding: (() -> Unit)? = {}

    private var detachedOnNeedShowLanding: (() -> Unit)? = null

    init {
        inflate(context, R.layout.tanker_view_landing_shortcut, this)
    }

    override fun shortcutHeight(): Int {
        val height = response.height
        // The height is treated as dp, so a height of 60 at density 2.0 gives 120 px.
        return if (height != null) {
            (context.resources.displayMetrics.density * height.toInt()).toInt()
        } else {
            context.getDimen(R.dimen.short_cut_height_default).toInt()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The parked callback comes back only if nothing was assigned while detached, so a
        // callback set during detachment wins.
        if (onNeedShowLanding == null) onNeedShowLanding = detachedOnNeedShowLanding
        detachedOnNeedShowLanding = null
        // parseColor throws on a malformed string, and runCatching turns that into null, so the
        // background is then left unchanged.
        response.backgroundColor?.let { color -> runCatching { Color.parseColor(color) }.getOrNull() }?.let {
            view!!.setBackgroundColor(it)
        }
        findCachedView<WebViewWrapper>(R.id.tankerWebView)!!.loadUrl(response.shotcutUrl)

    }

    override fun onDetachedFromWindow() {
        // Kept aside and restored on the next attach, so both actions work after a reattach.
        detachedOnNeedShowLanding = onNeedShowLanding
        onNeedShowLanding = null
        super.onDetachedFromWindow()
    }

    override val contentView: View
        get() = view!!

    override fun onPrimaryAction() {
        onNeedShowLanding?.invoke()
    }

    override fun onSecondaryAction() {
        onNeedShowLanding?.invoke()
    }

    /**
     * T is not checked, so the caller must ask for the real type of the view. Otherwise a
     * ClassCastException surfaces where the result is used.
     */
    private fun <T: View> findCachedView(id: Int): T? {
        return viewCache.getOrElse(id) {
            val viewById = findViewById<T>(id)
            if (viewById != null) {
                viewCache[id] = viewById
                viewById
            } else {
                null
            }
        } as T?
    }
}

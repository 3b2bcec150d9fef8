package com.yandex.plus.home.webview.container

import android.view.View
import insetsutils.applyInsets
import viewcontainer.InsetsPaddingsCallback
import webviewpaddings.WebViewPaddings

/** After the container's first layout, gives its presenter the insets its pages keep free, as attaching does. */
internal class PlusWebViewContainerLayoutListener(private val container: PlusWebViewContainer) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        v.removeOnLayoutChangeListener(this)
        if (container.hasInsetsOverflow()) {
            applyInsets(container, InsetsPaddingsCallback(container), false) {
                top()
                bottom()
            }
        } else {
            container.presenter.updatePaddings(WebViewPaddings.EMPTY)
        }
    }
}

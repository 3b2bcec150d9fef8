package com.yandex.passport.internal.ui.util

import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

/** Keeps screenshots of the host window off while the disabler's field is shown. */
internal class ScreenshotLayoutListener(private val disabler: ScreenshotDisabler) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val window = disabler.getHostWindow() ?: return
        val shown = disabler.editText.isShown && disabler.editText.visibility == View.VISIBLE
        window.setFlags(if (shown) WindowManager.LayoutParams.FLAG_SECURE else 0, WindowManager.LayoutParams.FLAG_SECURE)
    }
}

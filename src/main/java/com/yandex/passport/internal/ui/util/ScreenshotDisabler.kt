/*
 * Registers a layout listener, built with this instance, on an EditText's view tree when the
 * lifecycle is created. When the lifecycle is destroyed, it removes that listener and clears
 * FLAG_SECURE on the hosting activity's window.
 */
package com.yandex.passport.internal.ui.util

import android.app.Activity
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class ScreenshotDisabler(val editText: EditText) : LifecycleObserver {
    private val layoutListener = ScreenshotLayoutListener(this)

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        editText.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        editText.viewTreeObserver.removeGlobalOnLayoutListener(layoutListener)

        val window = getHostWindow()
        // A value of 0 under the mask FLAG_SECURE clears only that flag and leaves the window's
        // other flags as they are.
        window?.setFlags(0, WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun getHostWindow(): Window? {
        val context = editText.context
        // Gives null when the field's context is not itself an Activity (for example, a wrapper
        // around one), so no flag is cleared then.
        val activity = if (context is Activity) context else null
        return activity?.window
    }
}

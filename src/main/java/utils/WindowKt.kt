package utils

import android.view.Window
import android.view.WindowManager

/** A full-window dialog: it resizes with the keyboard so its sheet stays above it. */
fun configureWindow(window: Window) {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}

package views

import android.view.View

/** Makes a custom button take taps and focus as one view. */
object ViewSetup {
    fun setUp(view: View) {
        view.isClickable = true
        view.isFocusable = true
    }
}

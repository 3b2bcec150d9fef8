package display

import android.view.View
import android.view.WindowInsets

/** Keeps [view]'s content above the keyboard: its bottom padding follows the keyboard's height. */
class KeyboardInsetsListener(private val view: View) : View.OnApplyWindowInsetsListener {
    private val bottomPadding = view.paddingBottom

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding + insets.getInsets(WindowInsets.Type.ime()).bottom)
        return insets
    }
}

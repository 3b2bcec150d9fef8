package keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard that view's window shows; nothing happens without a view. */
fun Context.hideKeyboard(view: View?) {
    val token = view?.windowToken ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(token, 0)
}

package keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/** Hides the soft keyboard that view's window shows; nothing happens without a view. */
fun Context.hideKeyboard(view: View?) {
    val token = view?.windowToken ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(token, 0)
}

/** The same, for a caller that hands the context in (the map screen after the order sheet closes). */
@JvmName("hideKeyboardOf")
fun hideKeyboard(context: Context, view: View?) = context.hideKeyboard(view)

/** Hides the soft keyboard that view's window shows, from a fragment's screen. */
fun Fragment.hideKeyboard(view: View?) = requireContext().hideKeyboard(view)

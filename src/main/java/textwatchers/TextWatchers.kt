package textwatchers

import android.widget.TextView
import androidx.core.widget.doOnTextChanged as doOnTextChangedAndroidx

/** Runs [action] with the view and its text each time the text changes. */
fun <T : TextView> T.doOnTextChanged(action: (T, CharSequence?) -> Unit) {
    doOnTextChangedAndroidx { text, _, _, _ -> action(this, text) }
}

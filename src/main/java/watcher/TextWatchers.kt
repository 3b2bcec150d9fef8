/*
 * Adapts Android's three-callback TextWatcher to one lambda run after each edit.
 */
package watcher

import android.text.Editable
import android.text.TextWatcher

object TextWatchers {
    /** Hands each changed text to [onChange]. */
    class ChangeWatcher(private val onChange: (Editable?) -> Unit) : TextWatcher {
        /**
         * Ignored, together with onTextChanged: only the finished text is passed on.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) = onChange(s)
    }
}

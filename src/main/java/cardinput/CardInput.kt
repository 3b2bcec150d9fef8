package cardinput

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment

/** Keeps a two-digit field within [min]..[max]: a finished number outside it is cleared. */
class RangeTextWatcher(
    private val fragment: Fragment,
    private val edit: EditText,
    private val min: Int,
    private val max: Int,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString().orEmpty()
        if (!fragment.isAdded || text.length < 2) return
        val value = text.toIntOrNull()
        if (value == null || value !in min..max) edit.text = null
    }
}

/** Enter in the card holder field moves on to the next field. */
class CardHolderKeyListener(private val fragment: Fragment) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_ENTER || event.action != KeyEvent.ACTION_UP || !fragment.isAdded) return false
        view.focusSearch(View.FOCUS_DOWN)?.requestFocus()
        return true
    }
}

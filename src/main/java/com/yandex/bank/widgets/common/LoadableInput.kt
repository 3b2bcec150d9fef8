package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import ru.yandex.mobile.gasstations.R

/** A text field with its hint and a clear button, shown from a [State]. */
class LoadableInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    data class State(val text: String = "", val isFocused: Boolean = false, val placeholder: Text? = null, val hint: Text? = null, val isEnabled: Boolean = true)

    val editText = EditText(context).apply { id = R.id.loadableInputEditText }

    private val clearIcon = ImageView(context).apply { setImageResource(R.drawable.bank_sdk_ic_close) }

    private var state = State()

    init {
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(clearIcon)
        clearIcon.setOnClickListener { editText.setText("") }
    }

    /** Shows the state [update] makes of the current one; the text is set only when it differs, keeping the cursor. */
    fun render(animate: Boolean, update: State.() -> State) {
        state = state.update()
        if (editText.text.toString() != state.text) {
            editText.setText(state.text)
            editText.setSelection(state.text.length)
        }
        editText.hint = (state.placeholder ?: state.hint)?.toCharSequence(context)
        clearIcon.isVisible = state.text.isNotEmpty()
        editText.isEnabled = state.isEnabled
    }

    fun setOnClearIconClickListener(listener: () -> Unit) {
        clearIcon.setOnClickListener {
            editText.setText("")
            listener()
        }
    }
}

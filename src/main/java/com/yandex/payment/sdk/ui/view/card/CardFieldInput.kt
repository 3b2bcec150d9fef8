package com.yandex.payment.sdk.ui.view.card

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.yandex.payment.sdk.ui.logic.InputEvent
import com.yandex.xplat.payment.sdk.TextFieldNameForAnalytics

/**
 * One field of the card form: its text box reports focus, edits and the keyboard's action. A
 * field shows an error once its text is complete but wrong, or once the payer left it unfinished.
 */
abstract class CardFieldInput(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    protected val editText = EditText(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    private var inputEventListener: ((InputEvent) -> Unit)? = null
    private var keyboardAction: (() -> Unit)? = null
    private var left = false

    protected abstract val fieldName: TextFieldNameForAnalytics

    /** Whether the text holds as much as the field takes. */
    protected abstract val isComplete: Boolean

    protected abstract fun valid(): Boolean

    /** The text changed ([typed] true) or the field was left ([typed] false). */
    protected abstract fun onChanged(typed: Boolean)

    protected open fun onFocused() = Unit

    val text: String get() = editText.text.toString()

    /** Told the text after each edit. */
    var onEdited: ((Editable) -> Unit)? = null

    init {
        editText.setOnEditorActionListener { _, _, _ -> keyboardAction?.invoke() != null }
        editText.setOnFocusChangeListener { _, focused ->
            if (focused) {
                inputEventListener?.invoke(InputEvent.FieldFocused(fieldName))
                onFocused()
            } else if (text.isNotEmpty()) {
                left = true
                onChanged(false)
            }
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) left = false
                onChanged(true)
                s?.let { onEdited?.invoke(it) }
            }
        })
    }

    fun getHasError(): Boolean = text.isNotEmpty() && (isComplete || left) && !valid()

    fun setInputEventListener(listener: (InputEvent) -> Unit) {
        inputEventListener = listener
    }

    fun setOnKeyboardAction(action: () -> Unit) {
        keyboardAction = action
    }

    fun focus() {
        editText.requestFocus()
    }
}

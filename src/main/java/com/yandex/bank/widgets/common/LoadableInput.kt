package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.text.InputType
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import ru.yandex.mobile.gasstations.R

/** A text field with its hint and a clear button, shown from a [State]. */
class LoadableInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * [sideTagText] labels the field on its side; [normalModeText] is shown before the text while [normalModeEnabled];
     * [isDigitsOnly] opens a digits keyboard; [severity] colours the text; [loadingIconMode] LOADING hides the clear button.
     * [title] names the field where there is no hint; [inputType] (when set) overrides [isDigitsOnly]; [sublabel] shows
     * after the field, its links tappable; [enabled] is [isEnabled] under another caller's name.
     */
    data class State(
        val text: String = "", val isFocused: Boolean = false, val placeholder: Text? = null, val hint: Text? = null, val isEnabled: Boolean = true,
        val severity: Severity = Severity.Regular.Default, val loadingIconMode: LoadingState = LoadingState.DEFAULT,
        val sideTagText: Text? = null, val normalModeEnabled: Boolean = false, val normalModeText: Text? = null,
        val isDigitsOnly: Boolean = false, val title: Text? = null, val inputType: Int? = null,
        val sublabel: CharSequence? = null, val enabled: Boolean = true
    )

    sealed interface Severity {
        sealed interface Regular : Severity {
            object Default : Regular
        }

        object Error : Severity
    }

    enum class LoadingState { DEFAULT, LOADING }

    val editText = EditText(context).apply { id = R.id.loadableInputEditText }

    private val sideTag = TextView(context).apply { isVisible = false }

    private val normalModeView = TextView(context).apply { isVisible = false }

    private val sublabelView = TextView(context).apply { isVisible = false; movementMethod = LinkMovementMethod.getInstance() }

    private val clearIcon = ImageView(context).apply { setImageResource(R.drawable.bank_sdk_ic_close) }

    private var state = State()

    init {
        addView(sideTag)
        addView(normalModeView)
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(clearIcon)
        addView(sublabelView)
        clearIcon.setOnClickListener { editText.setText("") }
    }

    /** Shows the state [update] makes of the current one; the text is set only when it differs, keeping the cursor. */
    fun render(animate: Boolean, update: State.() -> State) {
        state = state.update()
        if (editText.text.toString() != state.text) {
            editText.setText(state.text)
            editText.setSelection(state.text.length)
        }
        editText.hint = (state.placeholder ?: state.hint ?: state.title)?.toCharSequence(context)
        clearIcon.isVisible = state.text.isNotEmpty()
        editText.isEnabled = state.isEnabled && state.enabled
        sideTag.text = state.sideTagText?.toCharSequence(context)
        sideTag.isVisible = state.sideTagText != null
        normalModeView.text = state.normalModeText?.toCharSequence(context)
        normalModeView.isVisible = state.normalModeEnabled && state.normalModeText != null
        sublabelView.text = state.sublabel
        sublabelView.isVisible = !state.sublabel.isNullOrEmpty()
        val inputType = state.inputType ?: if (state.isDigitsOnly) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
        if (editText.inputType != inputType) editText.inputType = inputType
        editText.setTextColor(ColorModel.Attr(
            if (state.severity == Severity.Error) R.attr.bankColor_textIcon_negative else R.attr.bankColor_textIcon_primary
        ).resolveColor(context))
        if (state.loadingIconMode == LoadingState.LOADING) clearIcon.isVisible = false
    }

    /** Shows the current state again. */
    fun refresh() = render(false) { this }

    /** [render] under the name the card screens use. */
    fun updateState(animate: Boolean, update: State.() -> State) = render(animate, update)

    /** Takes [watcher] off the field, e.g. while a state is shown; add it back with editText.addTextChangedListener. */
    fun setTextWatcher(watcher: TextWatcher) = editText.removeTextChangedListener(watcher)

    /** Whether focusing the field opens the system keyboard; off where the screen has its own keys. */
    fun setCanShowSoftInputOnFocus(canShow: Boolean) {
        editText.showSoftInputOnFocus = canShow
    }

    fun setOnClearIconClickListener(listener: () -> Unit) {
        clearIcon.setOnClickListener {
            editText.setText("")
            listener()
        }
    }
}

/*
 * Keeps the action's title apart from the shown text, so Loading and Progress can show a loading
 * label and Enabled or Idle can put the title back. setState changes only the text, not whether
 * the button is enabled.
 */
package com.yandex.payment.sdk.ui.view.payment

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import ru.yandex.mobile.gasstations.R

/** The SDK screens' main button: its action's title, or a wait sign while the action runs. */
class PaymentButtonView(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    enum class Style { Default }

    sealed class State {
        object Enabled : State()
        object Idle : State()
        data class Loading(val style: Style) : State()
        class Progress : State()
    }

    private var title: CharSequence = text

    fun setTitle(text: CharSequence) {
        title = text
        // During loading the new title is stored and is shown once loading ends.
        if (!loading) setText(text)
    }

    private var loading = false

    fun setState(state: State) {
        loading = state is State.Loading || state is State.Progress
        if (loading) setText(R.string.paymentsdk_loading_title) else text = title
    }
}

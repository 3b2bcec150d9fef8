package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.yandex.bank.core.utils.text.toCharSequence

/**
 * The SDK's button; what it shows is given as [Params].
 */
class BankButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    sealed interface Params {
        data class Text(val text: com.yandex.bank.core.utils.text.Text) : Params
    }

    sealed interface ButtonState : Params {
        data class Labeled(val label: com.yandex.bank.core.utils.text.Text?) : ButtonState

        /** A button with its label. */
        data class Content(val text: com.yandex.bank.core.utils.text.Text) : ButtonState

        /** A button without a label, e.g. while its action runs. */
        object None : ButtonState
    }

    /** A button of a button group: its label. */
    sealed interface State : Params {
        data class Default(val text: com.yandex.bank.core.utils.text.Text) : State

        /** A sheet's button: its label. */
        data class Model(val text: com.yandex.bank.core.utils.text.Text) : State

        /** A button with its label, or none. */
        data class Content(val text: com.yandex.bank.core.utils.text.Text?) : State

        /** The button's action runs: no label, and no press. */
        object Loading : State
    }

    var params: Params? = null
        private set

    /**
     * [update] gets the current params and returns the ones to show.
     */
    fun render(update: (Params?) -> Params) {
        val newParams = update(params)
        params = newParams
        isEnabled = newParams !is State.Loading
        when (newParams) {
            is Params.Text -> text = newParams.text.toCharSequence(context)
            is ButtonState.Labeled -> text = newParams.label?.toCharSequence(context)
            is ButtonState.Content -> text = newParams.text.toCharSequence(context)
            is ButtonState.None -> text = null
            is State.Default -> text = newParams.text.toCharSequence(context)
            is State.Model -> text = newParams.text.toCharSequence(context)
            is State.Content -> text = newParams.text?.toCharSequence(context)
            is State.Loading -> text = null
        }
    }

    /** Shows [text], or no label and no press while [loading]. */
    fun renderAction(loading: Boolean, text: com.yandex.bank.core.utils.text.Text) =
        render { if (loading) State.Loading else State.Default(text) }
}

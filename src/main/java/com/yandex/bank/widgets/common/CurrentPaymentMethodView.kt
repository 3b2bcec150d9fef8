package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence

/** The method a payment is made with; a tap on it lets the user choose another. */
class CurrentPaymentMethodView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var state: State? = null

    fun render(update: (State?) -> State) {
        val newState = update(state)
        state = newState
        text = newState.title.toCharSequence(context)
    }

    data class State(val title: Text)
}

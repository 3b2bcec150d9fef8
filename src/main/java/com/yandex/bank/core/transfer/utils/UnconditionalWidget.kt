package com.yandex.bank.core.transfer.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import images.ImageModel

/** A limit widget shown whatever the amount: its text; a tap hands its state to [clickListener]. */
class UnconditionalWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /**
     * Its text on its colours, each resolved for the device's theme, and the server's picture (which this text view
     * does not draw); a tap opens [action].
     */
    data class State(
        val description: Text,
        val image: ImageModel?,
        val backgroundColor: ColorModel,
        val textColor: ColorModel,
        val action: String?
    ) {
        /** The widget's text, under the name its click is reported by. */
        val title: Text get() = description
    }

    var clickListener: ((State) -> Unit)? = null

    private var state: State? = null

    init {
        setOnClickListener { state?.let { clickListener?.invoke(it) } }
    }

    fun render(state: State) {
        this.state = state
        text = state.description.toCharSequence(context)
        setBackgroundColor(state.backgroundColor.resolveColor(context))
        setTextColor(state.textColor.resolveColor(context))
    }
}

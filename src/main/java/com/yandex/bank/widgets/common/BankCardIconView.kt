package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.yandex.bank.core.utils.loadImage
import images.ImageModel

/** The small picture of the user's bank card on a product. */
class BankCardIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    fun setState(state: State) = loadImage(state.image, this)

    data class State(val image: ImageModel)
}

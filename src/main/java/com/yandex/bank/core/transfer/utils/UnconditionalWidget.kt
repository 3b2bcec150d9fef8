package com.yandex.bank.core.transfer.utils

import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import images.ImageModel

/** A limit widget shown whatever the amount. */
class UnconditionalWidget {

    /** What it shows: its text and picture on its colours; a tap opens [action]. */
    data class State(
        val description: Text,
        val image: ImageModel?,
        val lightColor: ColorModel,
        val darkColor: ColorModel,
        val action: String?
    )
}

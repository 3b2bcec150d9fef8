package model

import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.data.common.PlusThemedImage

/** A partner's link screen: whether the user has linked the account, the partner's page, the texts and buttons. */
data class LinkScreen(val isLinked: Boolean, val partnerUrl: String, val text: Text, val button: Button, val skip: Skip) {
    data class Text(val title: String, val subtitle: String)

    data class Button(
        val text: String,
        val textColor: PlusThemedColor<PlusColor>,
        val color: PlusThemedColor<PlusColor>,
        val icon: PlusThemedImage,
    )

    data class Skip(val text: String)
}

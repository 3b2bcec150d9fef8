package cards

import com.yandex.plus.core.data.common.PlusThemedImage

/** One tariff or option card of the checkout. */
data class CheckoutCard(
    val image: PlusThemedImage,
    val title: String,
    val subtitle: String?,
    val description: String?,
    val provider: String? = null,
)

package landing

import com.yandex.bank.core.utils.text.Text
import ru.yandex.mobile.gasstations.R

/** What the card landing says about the card. */
object CardLandingItems {
    val items: List<Text> = listOf(
        Text.Resource(R.string.bank_sdk_card_landing_item_free),
        Text.Resource(R.string.bank_sdk_card_landing_item_instant),
        Text.Resource(R.string.bank_sdk_card_landing_item_pay)
    )
}

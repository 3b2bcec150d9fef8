package feenotice

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.utils.text.Text

/** The fee a card's bank takes for a top-up, as a notice with its points and a button. */
data class FeeNoticeEntity(
    val image: ThemedImageUrlEntity,
    val title: Text,
    val description: Text,
    val listItems: List<Text>,
    val button: FeeNoticeButton,
)

data class FeeNoticeButton(val text: Text, val action: FeeNoticeAction?)

sealed interface FeeNoticeAction {
    /** Pulls the money from the user's account [accountName] in bank [bankId] by SBP instead. */
    data class Me2MePull(val accountName: String, val bankId: String, val bankInfo: ThemedImageUrlEntity) : FeeNoticeAction
}

package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.MasterPass

/** A MasterPass card as a wallet row (view type 21): [selected] marks the card chosen for paying. */
data class CardItem(
    val card: MasterPass.Card,
    val selected: Boolean,
    val updateCards: Boolean,
    override val type: Int = 21,
) : ListItem

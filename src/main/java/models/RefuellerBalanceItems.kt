package models

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Refueller

/** The rows of the refueller's balance screen: the balance on top (view type 15), a transaction (6), the error row (40). */
data class BalanceItem(val balance: Double) : ListItem {
    override val type: Int get() = 15
}

data class TransactionItem(val transaction: Refueller.Transaction) : ListItem {
    override val type: Int get() = 6
}

class ErrorItem : ListItem {
    override val type: Int get() = 40
    override fun areItemsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is ErrorItem
    override fun areContentsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is ErrorItem
}

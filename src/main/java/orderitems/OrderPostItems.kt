package orderitems

import recycler.ListItem

/** The placeholder row shown until the pump's first state is known (view type 41). */
class PreloadItem(override val type: Int = 41) : ListItem {
    override fun areItemsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is PreloadItem
    override fun areContentsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is PreloadItem
}

/** The row that links to the station's prices, shown when [showDivider] (view type 42). */
data class OrderPostInfoItem(val showDivider: Boolean, override val type: Int = 42) : ListItem

/** A balance in [currencySymbol] that slides in after [animationDelay] ms (view type 43; 70 for the split balance). */
data class BalanceItem(
    val balance: Double,
    val currencySymbol: String?,
    val animationDelay: Long,
    override val type: Int,
) : ListItem

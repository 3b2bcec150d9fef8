package listitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.CorpVehiclesInfo
import ru.elranor.android.sdk.navigator.models.data.History
import ru.elranor.android.sdk.navigator.models.data.OrderKind
import ru.elranor.android.sdk.navigator.models.data.Receipt
import ru.elranor.android.sdk.navigator.models.data.Split
import java.util.Date

/** A list's "could not load" row (drawn with a retry button): [message] says why, else a generic text shows. */
data class ErrorState(val message: String? = null, override val type: Int = 19) : ListItem

/** A list's placeholder row while it loads. */
data class LoadingState(override val type: Int = 20) : ListItem

/** A corporate vehicle to choose for the payment (VehicleInfoViewHolder). */
data class VehicleInfoItem(val vehicle: CorpVehiclesInfo.Vehicle, override val type: Int = 68) : ListItem

/** A list with nothing in it. */
data class EmptyState(override val type: Int = 21) : ListItem

/** The date over the orders of one day in the order history. */
data class DateHeader(val title: String? = null, override val type: Int = 23) : ListItem

/** An order in the order history: station, fuel, sum paid (red unless completed), end date. */
data class HistoryItem(
    val id: String,
    val date: Date,
    val fuelType: String,
    val sum: String,
    val title: String?,
    val imageUrl: String?,
    val completed: Boolean,
    val history: History,
    val kind: OrderKind?,
    override val type: Int = 24,
) : ListItem {
    override fun areItemsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is HistoryItem && otherViewHolderModel.id == id
}

/** Newest orders first. */
class DateComparator : Comparator<HistoryItem> {
    override fun compare(first: HistoryItem, second: HistoryItem) = second.date.compareTo(first.date)
}

/** A receipt of an order (OrderReceiptFragment). */
data class ReceiptItem(val receipt: Receipt, override val type: Int = 25) : ListItem

/** An order paid in parts, with its payments and the pay-off button (loading while the pay-off runs). */
data class SplitDebtItem(
    val debt: Split.DebtItem,
    val isLoading: Boolean = false,
    val position: Int = 0,
    override val type: Int = 39,
) : ListItem {
    override fun areItemsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is SplitDebtItem && otherViewHolderModel.debt.id == debt.id
}

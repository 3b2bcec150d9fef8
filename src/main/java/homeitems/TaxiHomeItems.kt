package homeitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.models.data.Tile

// The rows of the taxi driver's home, by the view types that TaxiProHomeFragment maps to their holders.

/** The balance card with the limit and the refuel and cash-out buttons. */
data class BalanceItem(val details: Taximeter.Home.Balance, override val type: Int = 60) : ListItem

/** The debts card that replaces the balance while the driver owes corporations. */
data class DebtsItem(val details: Taximeter.Home.Debts, override val type: Int = 66) : ListItem

/** The widgets and the loyalty cards block. */
data class WidgetsItem(val tiles: List<Tile>, val promo: Taximeter.Home.Promo?, override val type: Int = 61) : ListItem

/** The split payments still due. */
data class SplitItem(val split: Taximeter.Home.Split, override val type: Int = 63) : ListItem

/** The last orders, with the link to the whole history. */
data class OrdersItem(val orders: List<Taximeter.Home.HistoryOrder>, override val type: Int = 62) : ListItem

/** The "how it works" button that opens the help page. */
data class HelpItem(val text: String?, override val type: Int = 64) : ListItem

/** The home while it loads. */
data class LoadingState(override val type: Int = 20) : ListItem

/** A failed load, with its message and a retry. */
data class ErrorState(val message: String = "", override val type: Int = 19) : ListItem

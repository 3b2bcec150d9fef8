/*
 * Declares the calls that the order history's views make to move between its screens (the list, an
 * order, its bill, receipts and support), and the calls that report loads and searches.
 */
package orderhistory

import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.models.data.Receipt
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource

/** The order history's screens as the main screen's router opens them. */
interface OrderHistoryRouter {
    fun openOrdersList()
    fun onOrderOpened(orderId: String, from: OrderHistorySource)
    fun onHistoryLoaded()
    fun onHistorySearch(query: String)
    fun onSupportRequested(orderId: String)
    fun openBillDetails(bill: List<BillItem>)
    fun openOrderReceipt(order: OrderHistoryDetails)
    fun openReceiptDetails(receipt: Receipt)
}

/*
 * Declares the navigation of the order history: which screens open and with what data, and how to
 * go back. onResume takes a Cicerone Navigator and pause takes none, and results pass between
 * screens under a string key through Cicerone's ResultListener.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history

import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.ResultListener
import com.github.terrakok.cicerone.ResultListenerHandler
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.models.data.Receipt

/** The screens of the order history activity (OrderHistoryActivity): list, details, bill, receipts, split debts. */
interface OrderHistoryRouter {
    /**
     * Callers may omit filter, and it then arrives as null.
     */
    fun openHistory(filter: String? = null)
    fun openSplit()
    fun openDetails(orderId: String, source: OrderHistorySource)
    fun showBillRows(rows: List<BillItem>)
    fun showReceipts(details: OrderHistoryDetails)
    fun openReceiptDetails(receipt: Receipt)
    fun shareReceipt(url: String)
    fun openSupport(orderId: String?)
    fun goBack()
    fun onResume(navigator: Navigator)
    fun pause()
    fun sendResult(key: String, data: Any)
    fun subscribeResult(key: String, listener: ResultListener): ResultListenerHandler
}

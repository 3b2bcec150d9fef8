/*
 * Builds on an imported Router, through which each open or show call wraps its target in a screen
 * and hands it to navigateTo. Support is opened through TankerSdk, and results come back through
 * keyed listeners. Commands reach the screen only between onResume, which sets the navigator, and
 * pause, which removes it.
 */
package orderhistory

import android.content.Intent
import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.ResultListener
import com.github.terrakok.cicerone.ResultListenerHandler
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.models.data.Receipt
import ru.elranor.android.sdk.navigator.view.navigation.BillDetailsScreen
import ru.elranor.android.sdk.navigator.view.navigation.OrderHistoryDetailsScreen
import ru.elranor.android.sdk.navigator.view.navigation.OrderReceiptDetailsScreen
import ru.elranor.android.sdk.navigator.view.navigation.OrderReceiptScreen
import ru.elranor.android.sdk.navigator.view.navigation.SplitDebtsScreen
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.android.sdk.navigator.view.views.order.history.list.OrderHistoryListFragment
import ru.elranor.navigation.Router

/** The order history activity's router: the list in the activity, the rest as dialogs over it. */
class OrderHistoryRouterImpl : Router(), OrderHistoryRouter {

    /**
     * The filter goes into the list fragment's arguments under KEY_FILTER even when it is null,
     * and the screen key stays OrderHistory whatever the filter.
     */
    override fun openHistory(filter: String?) = navigateTo(FragmentScreen("OrderHistory") {
        OrderHistoryListFragment().apply { arguments = bundleOf("KEY_FILTER" to filter) }
    })

    override fun openSplit() = navigateTo(SplitDebtsScreen())

    override fun openDetails(orderId: String, source: OrderHistorySource) =
        navigateTo(OrderHistoryDetailsScreen(orderId, source))

    override fun showBillRows(rows: List<BillItem>) = navigateTo(BillDetailsScreen(rows))

    override fun showReceipts(details: OrderHistoryDetails) = navigateTo(OrderReceiptScreen(details))

    override fun openReceiptDetails(receipt: Receipt) = navigateTo(OrderReceiptDetailsScreen(receipt))

    /**
     * Shares the URL as plain text through the system chooser, opened as an activity; with a null
     * title the chooser uses the system's default.
     */
    override fun shareReceipt(url: String) = navigateTo(ActivityScreen {
        Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), null)
    })

    /**
     * Does not go through this router's navigator, so it runs even while no navigator is set.
     */
    override fun openSupport(orderId: String?) = TankerSdk.openSupport(orderId)

    override fun goBack() = exit()

    /**
     * Must be called on resume so that commands sent while paused reach the screen.
     */
    override fun onResume(navigator: Navigator) = setNavigator(navigator)

    override fun pause() = removeNavigator()

    /**
     * Only the returned handler removes the listener, so keep it and dispose of it when the result
     * is no longer wanted.
     */
    override fun subscribeResult(key: String, listener: ResultListener): ResultListenerHandler =
        setResultListener(key, listener)
}

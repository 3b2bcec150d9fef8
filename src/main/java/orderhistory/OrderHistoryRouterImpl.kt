package orderhistory

import android.content.Intent
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.ResultListener
import com.github.terrakok.cicerone.ResultListenerHandler
import com.github.terrakok.cicerone.androidx.ActivityScreen
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.models.data.Receipt
import ru.elranor.android.sdk.navigator.view.navigation.BillDetailsScreen
import ru.elranor.android.sdk.navigator.view.navigation.OrderReceiptDetailsScreen
import ru.elranor.android.sdk.navigator.view.navigation.OrderReceiptScreen
import ru.elranor.android.sdk.navigator.view.navigation.SplitDebtsScreen
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.android.sdk.navigator.view.views.order.history.list.OrderHistoryListFragment
import ru.elranor.navigation.DialogFragmentScreen
import ru.elranor.navigation.Router

/** The order history activity's router: the list in the activity, the rest as dialogs over it. */
class OrderHistoryRouterImpl : Router(), OrderHistoryRouter {

    override fun openHistory() = navigateTo(FragmentScreen("OrderHistory") { OrderHistoryListFragment() })

    override fun openSplit() = navigateTo(SplitDebtsScreen())

    /**
     * The details dialog is named by its class, as the debt screens name this activity: it joins the build
     * apart from the list (it hosts the tips view). Same arguments as OrderHistoryDetailsScreen.
     */
    override fun openDetails(orderId: String, source: OrderHistorySource) = navigateTo(DetailsScreen(orderId, source))

    private class DetailsScreen(val orderId: String, val source: OrderHistorySource) : DialogFragmentScreen {
        override fun createFragment(): DialogFragment =
            (Class.forName(DETAILS_FRAGMENT).getDeclaredConstructor().newInstance() as DialogFragment).apply {
                arguments = Bundle().apply {
                    putSerializable("KEY_ORDER_ID", orderId)
                    putSerializable("KEY_SOURCE", source)
                }
            }
    }

    override fun showBillRows(rows: List<BillItem>) = navigateTo(BillDetailsScreen(rows))

    override fun showReceipts(details: OrderHistoryDetails) = navigateTo(OrderReceiptScreen(details))

    override fun openReceiptDetails(receipt: Receipt) = navigateTo(OrderReceiptDetailsScreen(receipt))

    override fun shareReceipt(url: String) = navigateTo(ActivityScreen {
        Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), null)
    })

    override fun openSupport(orderId: String?) = TankerSdk.openSupport(orderId)

    override fun goBack() = exit()

    override fun onResume(navigator: Navigator) = setNavigator(navigator)

    override fun pause() = removeNavigator()

    override fun subscribeResult(key: String, listener: ResultListener): ResultListenerHandler =
        setResultListener(key, listener)

    private companion object {
        const val DETAILS_FRAGMENT =
            "ru.elranor.android.sdk.navigator.view.views.order.history.details.OrderHistoryDetailsFragment"
    }
}

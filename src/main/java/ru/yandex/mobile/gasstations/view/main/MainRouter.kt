/*
 * Gives one DefaultRouterFactory three roles: map control, order history routing and navigator
 * handling. Opening search or the map first fires onSearchOnRouteFlowStart and then navigates.
 * onRouterClosed fires onSearchOnRouteFlowEnd after the base handling. Picking an address replaces
 * the current screen without firing either hook. History and receipt actions push SDK screens and
 * support goes to TankerSdk, while the navigator is attached in onResume and removed in pause.
 */
package ru.yandex.mobile.gasstations.view.main

import android.content.Intent
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.ResultListener
import com.github.terrakok.cicerone.ResultListenerHandler
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.yandex.mapkit.geometry.Point
import map.MapControl
import screens.OpenMapScreen
import screens.OpenSearchScreen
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
import routing.DefaultRouterFactory

/**
 * Routes screen navigation. The search-on-route hooks start on openSearch or openMap and end when
 * the router closes. It is also the order history's router of the screens that open over the map
 * (an order's details from the deferred tips sheet), as the history's screens cast it.
 */
class MainRouter : DefaultRouterFactory(), MapControl, OrderHistoryRouter {

    /**
     * Both hooks are no-ops until the owner assigns them.
     */
    var onSearchOnRouteFlowStart: () -> Unit = { }
    var onSearchOnRouteFlowEnd: () -> Unit = { }

    override fun openSearch(query: String?) {
        onSearchOnRouteFlowStart()
        navigate(OpenSearchScreen(query))
    }

    override fun openMap(point: Point) {
        onSearchOnRouteFlowStart()
        navigate(OpenMapScreen(point))
    }

    /**
     * Replaces the current screen rather than pushing a new one, and fires neither search-on-route
     * hook.
     */
    override fun onAddressPicked(point: Point) = replaceScreen(OpenMapScreen(point))

    /**
     * In Cicerone, backTo(null) returns to the root screen of the chain.
     */
    override fun close() = backTo(null)

    override fun onRouterClosed() {
        // The base handling runs before the end hook fires.
        super.onRouterClosed()
        onSearchOnRouteFlowEnd()
    }

    override fun openHistory(filter: String?) {
    }

    override fun openSplit() = navigate(SplitDebtsScreen())

    override fun openDetails(orderId: String, source: OrderHistorySource) =
        navigate(OrderHistoryDetailsScreen(orderId, source))

    override fun openSupport(orderId: String?) {
        TankerSdk.openSupport(orderId)
    }

    override fun showBillRows(rows: List<BillItem>) {
        navigate(BillDetailsScreen(rows))
    }

    override fun showReceipts(details: OrderHistoryDetails) {
        navigate(OrderReceiptScreen(details))
    }

    override fun openReceiptDetails(receipt: Receipt) {
        navigate(OrderReceiptDetailsScreen(receipt))
    }

    /**
     * The chooser gets a plain-text ACTION_SEND intent that carries the url as its text, with no
     * chooser title.
     */
    override fun shareReceipt(url: String) = navigate(ActivityScreen {
        Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url), null)
    })

    override fun goBack() = exit()

    override fun onResume(navigator: Navigator) = setNavigator(navigator)

    override fun pause() = removeNavigator()

    /**
     * The returned handler lets the caller dispose of the listener for this key.
     */
    override fun subscribeResult(key: String, listener: ResultListener): ResultListenerHandler =
        setResultListener(key, listener)
}

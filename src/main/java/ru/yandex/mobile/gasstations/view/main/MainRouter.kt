package ru.yandex.mobile.gasstations.view.main

import com.yandex.mapkit.geometry.Point
import map.MapControl
import orderhistory.OrderHistoryRouter
import screens.OpenMapScreen
import screens.OpenSearchScreen
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.models.data.Receipt
import ru.elranor.android.sdk.navigator.view.navigation.BillDetailsScreen
import ru.elranor.android.sdk.navigator.view.navigation.OrderReceiptDetailsScreen
import ru.elranor.android.sdk.navigator.view.navigation.OrderReceiptScreen
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import routing.DefaultRouterFactory

/**
 * Routes screen navigation. The search-on-route hooks start on openSearch or openMap and end when
 * the router closes.
 */
class MainRouter : DefaultRouterFactory(), MapControl, OrderHistoryRouter {

    /**
     * Both hooks default to no-ops, so nothing runs until they are assigned.
     */
    var onSearchOnRouteFlowStart: () -> Unit = { }
    var onSearchOnRouteFlowEnd: () -> Unit = { }

    override fun openSearch(query: String?) {
        // The start hook fires before navigation, so it runs before the search screen opens.
        onSearchOnRouteFlowStart()
        navigate(OpenSearchScreen(query))
    }

    override fun openMap(point: Point) {
        onSearchOnRouteFlowStart()
        navigate(OpenMapScreen(point))
    }

    override fun onAddressPicked(point: Point) = replaceScreen(OpenMapScreen(point))

    override fun close() = backTo(null)

    override fun onRouterClosed() {
        // The end hook runs only after the base close handling has finished.
        super.onRouterClosed()
        onSearchOnRouteFlowEnd()
    }

    override fun openOrdersList() {
    }

    override fun onOrderOpened(orderId: String, from: OrderHistorySource) {
    }

    override fun onHistoryLoaded() {
    }

    override fun onHistorySearch(query: String) {
    }

    override fun onSupportRequested(orderId: String) {
        TankerSdk.openSupport(null)
    }

    override fun openBillDetails(bill: List<BillItem>) {
        navigate(BillDetailsScreen(bill))
    }

    override fun openOrderReceipt(order: OrderHistoryDetails) {
        navigate(OrderReceiptScreen(order))
    }

    override fun openReceiptDetails(receipt: Receipt) {
        navigate(OrderReceiptDetailsScreen(receipt))
    }
}

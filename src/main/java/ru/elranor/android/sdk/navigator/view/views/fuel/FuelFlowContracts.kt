package ru.elranor.android.sdk.navigator.view.views.fuel

import ru.elranor.android.sdk.navigator.models.order.OrderBuilder

/** The order sheet that holds the order being built: its screens find it by walking up their parents. */
interface OrderBuilderProvider {
    val orderBuilder: OrderBuilder?
}

typealias OrderBuilderHolder = OrderBuilderProvider

typealias FuelFlowHost = OrderBuilderProvider

/** Told whether the order sheet may be closed now (not while fuel is being dispensed). */
fun interface DismissAllowedListener {
    fun onDismissAllowedChanged(dismissAllowed: Boolean)
}

package ru.elranor.android.sdk.navigator.view.views.order.history

import java.io.Serializable

/**
 * Serializable so it can travel in the intent extras under "KEY_ARGUMENTS".
 */
sealed class OrderHistoryArguments : Serializable {

    object Split : OrderHistoryArguments()

    data class Details(
        val orderId: String,
        val source: OrderHistorySource,
    ) : OrderHistoryArguments()
}

package ru.elranor.android.sdk.navigator.view.views.order.history

import java.io.Serializable

/**
 * Serializable so it can travel in the intent extras under "KEY_ARGUMENTS".
 */
sealed class OrderHistoryArguments : Serializable {

    object Split : OrderHistoryArguments()

    /** The orders of one user of the business account, or of all its users (userId null). */
    data class User(val userId: String?) : OrderHistoryArguments()

    data class Details(
        val orderId: String,
        val source: OrderHistorySource,
    ) : OrderHistoryArguments()
}

/*
 * Opens order history details for one order id and also passes an OrderHistorySource argument.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.android.sdk.navigator.view.views.order.history.details.OrderHistoryDetailsFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class OrderHistoryDetailsScreen(
    private val orderId: String,
    private val source: OrderHistorySource,
) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = OrderHistoryDetailsFragment()
        val bundle = Bundle()
        // orderId is a String, which is Serializable, so it is stored as a serializable entry, and
        // source must also be Serializable for this code to compile.
        bundle.putSerializable("KEY_ORDER_ID", orderId)
        bundle.putSerializable("KEY_SOURCE", source)
        fragment.arguments = bundle
        return fragment
    }

}

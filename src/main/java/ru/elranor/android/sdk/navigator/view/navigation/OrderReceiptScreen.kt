/*
 * Opens the order receipt dialog with the full order history details object stored under
 * KEY_DETAILS.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.view.views.order.history.receipt.OrderReceiptFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class OrderReceiptScreen(private val details: OrderHistoryDetails) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = OrderReceiptFragment()
        val bundle = Bundle()
        // putSerializable takes a Serializable, so OrderHistoryDetails must implement it, and its
        // contents are written out when the Bundle is parceled.
        bundle.putSerializable("KEY_DETAILS", details)
        fragment.arguments = bundle
        return fragment
    }

}

/*
 * Opens the receipt details dialog for one Receipt, passed whole as a serializable argument, so
 * Receipt must implement Serializable for this code to compile.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.data.Receipt
import ru.elranor.android.sdk.navigator.view.views.order.history.receipt.OrderReceiptDetailsFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class OrderReceiptDetailsScreen(private val receipt: Receipt) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = OrderReceiptDetailsFragment()
        val bundle = Bundle()
        // Each createFragment call builds a new fragment and Bundle, so one screen object can be
        // opened again and again.
        bundle.putSerializable("KEY_RECEIPT", receipt)
        fragment.arguments = bundle
        return fragment
    }

}

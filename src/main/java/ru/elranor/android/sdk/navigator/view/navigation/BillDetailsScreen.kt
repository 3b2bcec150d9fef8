/*
 * Builds the bill details dialog and passes it the given bill items through the fragment's
 * arguments Bundle.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.data.BillItem
import ru.elranor.android.sdk.navigator.view.views.order.history.details.BillDetailsDialogFragment
import ru.elranor.navigation.DialogFragmentScreen

class BillDetailsScreen(private val bills: List<BillItem>) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = BillDetailsDialogFragment()
        val bundle = Bundle()
        // The list is copied into an ArrayList because putSerializable needs a Serializable, and
        // List is not one.
        bundle.putSerializable("KEY_BILL_ITEMS", ArrayList(bills))
        fragment.arguments = bundle
        return fragment
    }

}

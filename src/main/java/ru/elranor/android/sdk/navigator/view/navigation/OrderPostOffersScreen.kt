/*
 * Opens the post-order offers dialog with a list of fuel price items and an optional currency
 * symbol as its arguments.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.data.FuelPriceItem
import ru.elranor.android.sdk.navigator.view.views.order.post.offers.OrderPostOffersFragmentDialog
import ru.elranor.navigation.DialogFragmentScreen

class OrderPostOffersScreen(
    private val offers: List<FuelPriceItem>,
    private val currencySymbol: String?,
) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val dialog = OrderPostOffersFragmentDialog()
        val bundle = Bundle()
        // A null currencySymbol is stored as a null value under its key.
        bundle.putString("KEY_CURRENCY_SYMBOL", currencySymbol)
        // The offers are copied into an ArrayList, which is Serializable, so the fragment gets a
        // snapshot of the list.
        bundle.putSerializable("KEY_OFFERS", ArrayList(offers))
        dialog.arguments = bundle
        return dialog
    }

}

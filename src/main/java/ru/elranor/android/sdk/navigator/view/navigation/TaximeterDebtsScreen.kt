/*
 * Opens the taxi pro debts dialog with a Taximeter.Home.Debts value passed whole under KEY_DEBTS.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.view.views.taxi.home.debts.TaxiProDebtsFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class TaximeterDebtsScreen(private val debts: Taximeter.Home.Debts) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = TaxiProDebtsFragment()
        val bundle = Bundle()
        // Passing the object whole requires Taximeter.Home.Debts to be Serializable, and its
        // nested values must also be serializable when the Bundle is written.
        bundle.putSerializable("KEY_DEBTS", debts)
        fragment.arguments = bundle
        return fragment
    }

}

/*
 * Opens the corporate vehicle list dialog for one payment id, stored as a string argument under
 * KEY_PAYMENT_ID.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.payment.corp.CorpVehicleListFragment
import ru.elranor.navigation.DialogFragmentScreen

class SelectVehicleScreen(private val paymentId: String) : DialogFragmentScreen {

    /**
     * The payment id is fixed when the screen is built, so every fragment this screen creates gets
     * the same value.
     */
    override fun createFragment(): DialogFragment {
        val fragment = CorpVehicleListFragment()
        val bundle = Bundle()
        bundle.putString("KEY_PAYMENT_ID", paymentId)
        fragment.arguments = bundle
        return fragment
    }

}

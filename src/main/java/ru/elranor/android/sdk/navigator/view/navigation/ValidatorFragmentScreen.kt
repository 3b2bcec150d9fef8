/*
 * Opens the validation dialog for one order id, stored as a string argument under KEY_ORDER_ID.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.payment.validation.ValidateFragmentDialog
import ru.elranor.navigation.DialogFragmentScreen

class ValidatorFragmentScreen(private val orderId: String) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val dialog = ValidateFragmentDialog()
        val bundle = Bundle()
        bundle.putString("KEY_ORDER_ID", orderId)
        // The arguments are set on the dialog before it is returned, so it is fully configured by
        // the time it is shown.
        dialog.arguments = bundle
        return dialog
    }

}

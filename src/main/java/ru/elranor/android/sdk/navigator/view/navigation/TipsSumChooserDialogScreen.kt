/*
 * Opens the tip amount chooser with the checkout's tips settings passed whole as a serializable
 * argument.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.view.views.payment.tipschooser.TipsSumChooserDialog
import ru.elranor.navigation.DialogFragmentScreen

class TipsSumChooserDialogScreen(private val data: PaymentCheckout.TipsSettings) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val dialog = TipsSumChooserDialog()
        val bundle = Bundle()
        // PaymentCheckout.TipsSettings must implement Serializable for this call to compile, and
        // its fields must be serializable when the Bundle is parceled.
        bundle.putSerializable("KEY_DATA", data)
        dialog.arguments = bundle
        return dialog
    }

}

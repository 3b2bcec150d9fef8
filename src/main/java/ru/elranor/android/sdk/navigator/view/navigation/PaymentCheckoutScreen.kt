/*
 * Opens the payment checkout dialog for an order builder, and OrderBuilderArgs places the builder
 * into the dialog's arguments Bundle.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import args.OrderBuilderArgs
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.payment.checkout.PaymentCheckoutFragmentDialog
import ru.elranor.navigation.DialogFragmentScreen

class PaymentCheckoutScreen(private val orderBuilder: OrderBuilder) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val dialog = PaymentCheckoutFragmentDialog()
        val bundle = Bundle()
        OrderBuilderArgs.putOrderBuilder(bundle, orderBuilder)
        // Arguments are set before the dialog is returned because setArguments fails once the
        // fragment's state has been saved.
        dialog.arguments = bundle
        return dialog
    }

}

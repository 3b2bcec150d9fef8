/*
 * Opens the payment method selection dialog for an order builder and hands the builder to the
 * dialog through OrderBuilderArgs.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import args.OrderBuilderArgs
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.payment.select.SelectPaymentDialogFragment
import ru.elranor.navigation.DialogFragmentScreen

class SelectPaymentScreen(private val orderBuilder: OrderBuilder) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = SelectPaymentDialogFragment()
        // A new Bundle on each call keeps the arguments of each opened dialog separate from those
        // of earlier ones.
        val bundle = Bundle()
        OrderBuilderArgs.putOrderBuilder(bundle, orderBuilder)
        fragment.arguments = bundle
        return fragment
    }

}

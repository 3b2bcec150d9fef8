/*
 * Creates the MasterPass payment dialog for an order builder and leaves it to OrderBuilderArgs to
 * write the builder into the arguments.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import args.OrderBuilderArgs
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.refuel.opet.payment.MasterPassPaymentDialogFragment
import ru.elranor.navigation.DialogFragmentScreen

class MasterPassPaymentScreen(private val orderBuilder: OrderBuilder) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = MasterPassPaymentDialogFragment()
        val bundle = Bundle()
        // No key literal appears here, so the key is whatever OrderBuilderArgs uses.
        OrderBuilderArgs.putOrderBuilder(bundle, orderBuilder)
        fragment.arguments = bundle
        return fragment
    }

}

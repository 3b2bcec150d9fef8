/*
 * Opens the paying dialog for an order builder, together with a flag that tells whether this
 * opening came from a redirect URL.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.payment.paying.PayingFragmentDialog
import ru.elranor.navigation.DialogFragmentScreen

class RefuelPayingScreen(private val orderBuilder: OrderBuilder, private val fromRedirectUrl: Boolean) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val dialog = PayingFragmentDialog()
        val bundle = Bundle()
        // The builder is stored directly under a literal key rather than through OrderBuilderArgs,
        // so OrderBuilder must be Serializable for this line to compile.
        bundle.putSerializable("KEY_ORDER_BUILDER", orderBuilder)
        bundle.putBoolean("KEY_FROM_REDIRECT_URL", fromRedirectUrl)
        dialog.arguments = bundle
        return dialog
    }

}

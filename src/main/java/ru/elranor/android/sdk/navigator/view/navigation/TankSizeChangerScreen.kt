/*
 * Opens the tank size changer dialog after packing the source, fuel price, order range, user
 * order, close-button flag and currency symbol into one TankSizeChangerArguments object that is
 * stored under a single key.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.Constants.FullTankSource
import ru.elranor.android.sdk.navigator.models.data.OrderRangeItem
import ru.elranor.android.sdk.navigator.models.data.UserOrder
import ru.elranor.android.sdk.navigator.view.views.tanksizechanger.TankSizeChangerArguments
import ru.elranor.android.sdk.navigator.view.views.tanksizechanger.TankSizeChangerFragmentDialog
import ru.elranor.navigation.DialogFragmentScreen

internal class TankSizeChangerScreen(
    private val source: FullTankSource,
    private val fuelPrice: Double,
    private val orderRangeItem: OrderRangeItem,
    private val userOrder: UserOrder,
    private val showClose: Boolean,
    private val currencySymbol: String?,
) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        // The values are passed by position in an order different from this class's parameters, so
        // any reordering must keep the sequence fuelPrice, orderRangeItem, userOrder, source,
        // currencySymbol, showClose.
        val arguments = TankSizeChangerArguments(
            fuelPrice,
            orderRangeItem,
            userOrder,
            source,
            currencySymbol,
            showClose,
        )
        val dialog = TankSizeChangerFragmentDialog()
        val bundle = Bundle()
        bundle.putSerializable("KEY_ARGUMENTS", arguments)
        dialog.arguments = bundle
        return dialog
    }

}

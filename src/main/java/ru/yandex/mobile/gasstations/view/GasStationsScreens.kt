/*
 * Builds the prices filter dialog as a navigable screen and passes it the fuel list through its
 * fragment arguments.
 */
package ru.yandex.mobile.gasstations.view

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.navigation.DialogFragmentScreen
import ru.yandex.mobile.gasstations.view.main.prices.PricesFilterBottomDialog

class GasStationsScreens {
    class PricesFilterScreen(
        private val fuels: List<Fuel>
    ) : DialogFragmentScreen {
        override fun createFragment(): DialogFragment {
            return PricesFilterBottomDialog().apply {
                arguments = Bundle().apply {
                    // The list is copied into an ArrayList so that it can be stored as a
                    // Serializable value. Anything that reads these arguments must use this same
                    // key.
                    putSerializable("KEY_FUEL_PRICES", ArrayList(fuels))
                }
            }
        }
    }
}

package screens

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.data.network.carinfo.CarInfoModel
import ru.elranor.android.sdk.navigator.view.views.car.add.colorchooser.ColorChooserFragment
import ru.elranor.android.sdk.navigator.view.views.car.add.create.CarCreateFragment
import ru.elranor.android.sdk.navigator.view.views.car.add.searchresult.CarSearchResultFragment
import ru.elranor.android.sdk.navigator.view.views.car.select.CarSelectableView

/** The car [number] found by its plate: its details and the add button. */
internal fun CarFound(number: String, info: CarInfoModel) = FragmentScreen {
    CarSearchResultFragment().apply { arguments = bundleOf(CarSearchResultFragment.KEY_CAR_INFO to info, CarSearchResultFragment.KEY_CAR_NUMBER to number) }
}

/** No car has the plate [number]: the user describes the car. */
fun CarNotFound(number: String) = FragmentScreen { CarCreateFragment().apply { arguments = bundleOf("KEY_CAR_NUMBER" to number) } }

/** The colour choice of a described car. */
fun ColorChooserScreen() = FragmentScreen { ColorChooserFragment() }

/** The user's cars, to choose the one an order is for. */
class CarsScreen : ViewScreen {
    override fun createView(context: Context): View = CarSelectableView(context)
}

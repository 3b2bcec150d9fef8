package di

import androidx.fragment.app.Fragment
import images.BitmapUtils
import javax.inject.Provider

/** The taxi driver's home graph under the names its fragments use. */
internal typealias TaxiHomeComponent = ru.elranor.android.sdk.navigator.di.components.home.taximeter.TaxiProHomeComponent

internal typealias TaxiProHomeComponent = ru.elranor.android.sdk.navigator.di.components.home.taximeter.TaxiProHomeComponent

/** Provides the home screen's view model from the home graph. */
internal class ViewModelFactory(parent: TaxiHomeComponent, bitmapUtils: BitmapUtils, fragment: Fragment) {
    val provider = Provider { parent.homeViewModel() }
}

/** The limit dialog's graph: provides its view model from the home graph. */
internal class TaxiProLimitComponent(root: TaxiProHomeComponent, fragment: Fragment) {
    val provider = Provider { root.limitViewModel() }
}

/*
 * Builds the price filter sheet's view-model graph. The builder collects the fragment and the fuel
 * list, and build returns a component whose provider fetches the view model from the fragment's
 * ViewModelProvider.
 */
package maingraph

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import di.AppComponentImpl
import interactors.FuelPricesInteractor
import javax.inject.Provider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.yandex.mobile.gasstations.view.main.prices.PricesFilterViewModel

/** The price filter sheet's graph: its view model, kept in the sheet's view-model store. */
class PricesFilterComponent(val viewModelProvider: Provider<PricesFilterViewModel>) {

    /** Built from the main graph's app objects, the sheet and the fuels that it offers. */
    class Builder(private val app: AppComponentImpl) {
        private var fragment: Fragment? = null
        private var fuels: List<Fuel>? = null

        fun fragment(fragment: Fragment) = apply { this.fragment = fragment }

        fun fuels(fuels: List<Fuel>) = apply { this.fuels = fuels }

        fun build(): PricesFilterComponent {
            // Both setters must be called before build, or a missing value throws
            // IllegalStateException with the message given here.
            val fragment = checkNotNull(fragment) { "${Fragment::class.java.canonicalName} must be set" }
            val fuels = checkNotNull(fuels) { "fuels must be set" }
            val factory = viewModelFactory {
                // The initializer runs only when the fragment's store holds no such view model
                // yet. While the first view model lives, fuels passed to a later build are
                // ignored.
                initializer {
                    PricesFilterViewModel(fuels, app.mapPricesManager, FuelPricesInteractor(TankerSdk.component.publicClientApi), Analytics)
                }
            }
            return PricesFilterComponent { ViewModelProvider(fragment, factory)[PricesFilterViewModel::class.java] }
        }
    }
}

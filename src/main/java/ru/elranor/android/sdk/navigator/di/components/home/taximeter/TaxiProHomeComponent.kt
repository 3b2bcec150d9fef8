/*
 * Lazily builds the taxi driver's home graph from the activity's intent extras and shares one data
 * manager across its screens. The manager is made when the component is built, and both
 * repositoryProvider and the view models use that same instance. The router is read from the
 * activity on each access. View models are made new on every call, and the debts dialog gets its
 * own small graph from the debts it shows.
 */
package ru.elranor.android.sdk.navigator.di.components.home.taximeter

import androidx.fragment.app.Fragment
import errors.ExceptionHandler
import javax.inject.Provider
import providers.ContextProvider
import taxihome.DaggerTaxiProHomeComponent
import taxihomemodule.TaxiProHomeModule
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaxiProHomeActivity
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaxiProHomeViewModel
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaximeterHomeManager
import ru.elranor.android.sdk.navigator.view.views.taxi.home.debts.TaxiProDebtsViewModel
import ru.elranor.android.sdk.navigator.view.views.taxi.home.limit.TaxiProLimitViewModel
import taxi.TaxiRepository
import taxirouting.TaxiRouter

/**
 * Both intent.extras reads use !!, so the activity must be started with extras or the first read
 * of the Lazy throws.
 */
internal fun TaxiProHomeActivity.buildComponent(): Lazy<TaxiProHomeComponent> = lazy {
    DaggerTaxiProHomeComponent
        .builder()
        .module(
            TaxiProHomeModule(
                externalData = TaxiProHomeActivity.parseExternalData(intent.extras!!),
                activity = this,
                account = TaxiProHomeActivity.parseAccount(intent.extras!!),
            )
        )
        .build()
}

/**
 * The taxi driver's home graph, one a TaxiProHomeActivity: its data manager, its router and the
 * view models of its screens (home, debts, limit).
 */
internal class TaxiProHomeComponent(private val module: TaxiProHomeModule) {

    /**
     * Both parent and rootComponent point back at this component itself.
     */
    val parent: TaxiProHomeComponent get() = this

    val rootComponent: TaxiProHomeComponent get() = this

    val router: TaxiRouter get() = module.activity.taxiRouter

    val manager = TaximeterHomeManager(
        TankerSdk.component.clientApi,
        ExceptionHandler(),
        LocationProvider(),
        TaxiRepository(TankerSdk.component.publicClientApi),
    )

    val repositoryProvider = Provider { manager }

    fun homeViewModel() = TaxiProHomeViewModel(router, manager, ContextProvider(module.activity), TankerSdk)

    fun limitViewModel() = TaxiProLimitViewModel(router, manager)

    /** Builds the debts dialog's graph for the debts it shows. */
    fun corpsTaxiDebtsComponent() = DebtsComponentFactory

    object DebtsComponentFactory {
        fun create(fragment: Fragment, debts: Taximeter.Home.Debts) = DebtsComponent(debts)
    }

    class DebtsComponent(private val debts: Taximeter.Home.Debts) {
        /**
         * Each get() makes a new view model over the same debts.
         */
        fun viewModelFactory() = Provider { TaxiProDebtsViewModel(debts) }
    }
}

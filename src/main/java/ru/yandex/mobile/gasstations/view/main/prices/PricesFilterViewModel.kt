/*
 * Holds the fuel list for the filter sheet, turns it into list items with the selected fuel
 * marked, and exposes whether prices are shown. Both values start from the map prices manager at
 * construction. setFilterRemote sends the manager's current state to the API, keeping at most one
 * request running.
 */
package ru.yandex.mobile.gasstations.view.main.prices

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import auth.AuthState
import dependencies.AppDependencies
import di.AppComponentImpl
import interactors.FuelPricesInteractor
import items.FuelItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import recycler.ListItem
import prices.MapPricesManager as FuelPreferences
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.viewmodel.BaseViewModel

class PricesFilterViewModel(
    private val fuels: List<Fuel>,
    val mapPricesManager: FuelPreferences,
    private val interactor: FuelPricesInteractor,
    val logger: Analytics
) : BaseViewModel() {

    /**
     * Tracks the running remote update so a newer one can cancel it.
     */
    private var fetchJob: Job? = null

    val fuelItems = MutableLiveData<List<ListItem>>()
    val showPrices = MutableLiveData<Boolean>()

    init {
        showPrices.value = mapPricesManager.isMapPricesEnabled
        // A stored selection only counts while prices are enabled; otherwise no item is marked.
        updateFuelItems(mapPricesManager.selectedFuel?.takeIf { mapPricesManager.isMapPricesEnabled })
    }

    fun setFilterRemote() {
        val diComponent = AppDependencies.appComponent() as AppComponentImpl
        // Signed-out users get no remote update, and their change stays local.
        if (diComponent.authManager().getAccountState() is AuthState.AuthSuccess) {
            fetchJob?.cancel()
            fetchJob = viewModelScope.launch {
                try {
                    // The manager's values are read when the coroutine runs, so they reflect the
                    // latest change.
                    interactor.api.setMapPrices(
                        mapPricesManager.isMapPricesEnabled,
                        mapPricesManager.selectedFuel?.id,
                    )
                } catch (e: Throwable) {
                    // A failed remote update is ignored
                }
            }
        }
    }

    fun updateFuelItems(selectedFuel: Fuel?) {
        // Each fuel is compared with ==; with three fuels and the second selected the flags are
        // false, true, false, and null marks none.
        fuelItems.value = fuels.map { FuelItem(it, it == selectedFuel) }
    }

}

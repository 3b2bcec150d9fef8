/*
 * Holds the state of the car creation screen and saves the car through CarCreatorInteractor. On
 * creation it subscribes to the color chooser result under KEY_COLOR_CHOSEN_RESULT and publishes
 * the parsed number and region. The subscription is replaced on each registration and disposed in
 * onCleared. onAddCarClick toggles loading around the save, returns to RootScreen on success and
 * publishes failures through error.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add.create

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import ru.elranor.android.sdk.navigator.analytics.Analytics

import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

import providers.ContextProvider

import ru.elranor.android.sdk.navigator.Constants.CarsAddSource
import ru.elranor.android.sdk.navigator.data.network.datasync.api.DataSyncError
import ru.elranor.android.sdk.navigator.view.views.car.CarNumberFormatter
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorInteractor
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorRouter
import ru.elranor.android.sdk.navigator.view.views.car.add.colorchooser.CarColor
import ru.elranor.navigation.RootScreen
import ru.elranor.viewmodel.BaseViewModel

internal class CarCreateViewModel(
    private val carCreatorInteractor: CarCreatorInteractor,
    private val carNumber: String,
    val router: CarCreatorRouter,
    private val contextProvider: ContextProvider
) : BaseViewModel() {

    private var colorResultSubscription: ResultListenerHandler? = null

    val numberAndRegion = MutableLiveData<Pair<String, String>>()
    val selectedColor = MutableLiveData<CarColor>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable>()

    init {
        registerColorResultListener()
        numberAndRegion.value = CarNumberFormatter.parseNumber(carNumber)
    }

    override fun onCleared() {
        super.onCleared()
        colorResultSubscription?.dispose()
    }

    // Replaces any previous subscription to the color chooser result.
    fun registerColorResultListener() {
        colorResultSubscription?.dispose()
        colorResultSubscription = router.setResultListener("KEY_COLOR_CHOSEN_RESULT") {
            // A result that is not a CarColor sets null, which the fragment's observer ignores.
            selectedColor.value = it as? CarColor
        }
    }

    fun onAddCarClick(title: String) {
        launch {
            runCatching {
                loading.value = true
                // The chosen color's title resource is resolved to text; with no color chosen,
                // null is passed as the color.
                val color = selectedColor.value?.let { contextProvider.getString(it.title) }
                carCreatorInteractor.save(carNumber, color, title)
            }.onSuccess {
                Analytics.reportCarsAddEvent(CarsAddSource.Hand, true)
                router.backTo(RootScreen)
            }.onFailure { exception ->
                if (exception !is CancellationException) {
                    // An already-added car is not reported as a failed add, but it is still
                    // published so the fragment can show its specific message.
                    if (exception !is DataSyncError.CarAlreadyAdded) {
                        Analytics.reportCarsAddEvent(CarsAddSource.Hand, false)
                    }
                    error.value = exception
                }
            }
            // This runs after success, after failure and after a swallowed cancellation, so the
            // loading view is hidden in every outcome.
            loading.value = false
        }
    }

    internal class Factory(
        private val interactor: CarCreatorInteractor,
        private val carNumber: String,
        private val router: CarCreatorRouter,
        private val contextProvider: ContextProvider
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored and a CarCreateViewModel is always built; the unchecked cast
            // holds because the fragment requests only that class.
            return CarCreateViewModel(interactor, carNumber, router, contextProvider) as T
        }
    }
}

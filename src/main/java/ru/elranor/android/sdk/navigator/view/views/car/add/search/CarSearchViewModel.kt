/*
 * Drives adding a car by its number: it looks the number up through the car info service and
 * routes to a found or not-found screen, or saves the number directly through the interactor. Both
 * actions run in the view model scope and set the shared loading flag around the work. Unexpected
 * failures go to errors, and each outcome except cancellation is reported to analytics. The nested
 * Factory builds the view model from its four dependencies.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add.search

import ru.elranor.android.sdk.navigator.analytics.Analytics
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import navigation.CarAdded
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorRouter as Router
import ru.elranor.android.sdk.navigator.Constants.CarsAddSource
import ru.elranor.android.sdk.navigator.Constants.CarsEvent
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.network.carinfo.CarInfoApiError
import ru.elranor.android.sdk.navigator.data.network.carinfo.CarInfoApiService
import ru.elranor.android.sdk.navigator.data.network.datasync.api.DataSyncError
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorInteractor
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorSource
import ru.elranor.viewmodel.BaseViewModel
import screens.CarFound
import screens.CarNotFound

internal class CarSearchViewModel(
    private val api: CarInfoApiService,
    private val router: Router,
    val source: CarCreatorSource,
    private val carCreatorInteractor: CarCreatorInteractor
) : BaseViewModel() {

    private val authProvider: AuthProvider = AuthProviderImpl

    val loading = MutableLiveData<Boolean>()
    val errors = MutableLiveData<Throwable>()

    fun onAddButtonClick(carNumber: String) {
        viewModelScope.launch {
            val error = runCatching {
                loading.value = true
                var countCall = 0

                // Repeats the search while the car data is not ready yet, at most three more times.
                do {

                    // Each attempt is wrapped on its own so that a failure can be inspected here
                    // before it reaches the outer handler; a missing account makes the token
                    // access throw, which is not DataNotReady and so ends up in errors.
                    runCatching {
                        api.searchCar(
                            authProvider.account?.token!!,
                            carNumber
                        )
                    }.onFailure {
                        // The counter starts at 0 and each DataNotReady failure raises it by one,
                        // so the attempts run with it at 0, 1, 2 and 3; a fourth DataNotReady, or
                        // any other error, is rethrown to the outer runCatching.
                        if (countCall < 3 && it is CarInfoApiError.DataNotReady)
                            countCall++
                        else
                            throw it
                    }.map {
                        Analytics.reportCarsEvent(CarsEvent.Search, true)
                        router.route(CarFound(carNumber.uppercase(), it))
                        // A negative value ends the loop, since it only continues while the
                        // counter is positive.
                        countCall = -1
                    }

                } while (countCall > 0)
            }.exceptionOrNull()

            error?.let {
                // A cancelled search is neither reported nor shown, but the loading flag is still
                // cleared below.
                if (it is CancellationException)
                    return@let
                Analytics.reportCarsEvent(CarsEvent.Search, false)
                when (it) {
                    is CarInfoApiError.InvalidInput,
                    is CarInfoApiError.ResourceNotFound -> {
                        router.route(CarNotFound(carNumber))
                    }
                    else -> {
                        errors.value = it
                    }
                }
            }
            // Runs after every outcome, including the found and not-found routes, so the indicator
            // never stays on after the coroutine finishes normally.
            loading.value = false
        }
    }

    fun saveCar(carNumber: String) {
        viewModelScope.launch {
            runCatching {
                loading.value = true
                // The number is saved with no further car data: a null second argument and an
                // empty third one.
                carCreatorInteractor.save(carNumber, null, "")
            }.onSuccess {
                Analytics.reportCarsAddEvent(CarsAddSource.Hand, true)
                router.backTo(CarAdded)
            }.onFailure {
                if (it is CancellationException)
                    return@onFailure
                // A car that is already added is not counted as a failed add, yet it is still
                // posted to errors so the screen can show it.
                if (it !is DataSyncError.CarAlreadyAdded)
                    Analytics.reportCarsAddEvent(CarsAddSource.Hand, false)
                errors.value = it
            }
            loading.value = false
        }
    }

    class Factory(
        private val carInfoApi: CarInfoApiService,
        private val router: Router,
        private val source: CarCreatorSource,
        private val carCreatorInteractor: CarCreatorInteractor
    ) : ViewModelProvider.Factory {

        /**
         * The requested class is not checked; every call returns a new CarSearchViewModel cast to
         * the requested type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CarSearchViewModel(
                carInfoApi,
                router,
                source,
                carCreatorInteractor
            ) as T
    }
}

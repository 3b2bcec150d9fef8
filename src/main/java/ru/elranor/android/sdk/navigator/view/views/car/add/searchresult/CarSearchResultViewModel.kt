/*
 * Adds the found car to the user's account. onAddClick sends the account token and the car's VIN
 * id to CarInfoApiService, then saves the returned vehicle through DataSyncCarClient with the
 * current region id and the license number. Progress goes to loadingState and failures become a
 * localized string in errorMessage, both observed by the fragment. On success it reports an
 * analytics event and navigates to the next screen. Factory passes its arguments straight into the
 * constructor.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add.searchresult

import ru.elranor.android.sdk.navigator.analytics.Analytics
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorRouter
import providers.ContextProvider
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import navigation.NextScreen
import region.Region
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.network.carinfo.CarInfoApiService
import ru.elranor.android.sdk.navigator.data.network.carinfo.CarInfoModel
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncCarClient
import ru.elranor.android.sdk.navigator.data.network.datasync.api.DataSyncError
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarInfo
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R

internal class CarSearchResultViewModel(
    private val dataSyncCarClient: DataSyncCarClient,
    private val api: CarInfoApiService,
    private val router: CarCreatorRouter,
    private val licenseLink: String,
    private val carInfo: CarInfoModel,
    private val carNumber: String,
    private val contextProvider: ContextProvider,
) : BaseViewModel() {

    val regionInfo: Region = Region
    val authProvider: AuthProvider = AuthProviderImpl

    val errorMessage = MutableLiveData<String>()
    val loadingState = MutableLiveData<Boolean>()

    /**
     * Each call starts its own coroutine in viewModelScope, so repeated clicks can run overlapping
     * requests.
     */
    fun onAddClick() {
        viewModelScope.launch {
            // runCatching catches every throwable, including the !! failure when there is no
            // account or token. kotlinx coroutine cancellation uses this same
            // java.util.concurrent.CancellationException class, so the check below keeps
            // cancellation from being shown as an error.
            runCatching {
                loadingState.value = true
                // Throws before any request if the user has no account or token.
                api.addCar(authProvider.account?.token!!, carInfo.vinId).vehicle.let {
                    // Color, year, engine, model, title and id come from the server's vehicle, not
                    // from the searched CarInfoModel; only the region id and license number are
                    // supplied locally.
                    dataSyncCarClient.saveCar(
                        CarInfo(
                            regionInfo.getId(),
                            it.info.color,
                            it.info.year,
                            it.info.engine,
                            it.info.model,
                            it.info.title,
                            carNumber,
                            it.id
                        )
                    )
                }
            }.onSuccess {
                Analytics.reportCarsAddEvent(Constants.CarsAddSource.AutoRu, true)
                router.navigate(NextScreen)
            }.onFailure { e ->
                if (e !is CancellationException) {
                    // A car that is already added gets its own message and no failure analytics
                    // event.
                    if (e is DataSyncError.CarAlreadyAdded) {
                        errorMessage.value = contextProvider.getString(R.string.tanker_car_info_search_result_car_already_added_text)

                    } else {
                        // Every other failure reports the add attempt as unsuccessful.
                        Analytics.reportCarsAddEvent(Constants.CarsAddSource.AutoRu, false)
                        errorMessage.value = contextProvider.getString(R.string.tanker_car_info_details_card_recall_campaigns_error)
                    }
                }
            }
            // Runs after either branch, so the loading view is hidden on success, failure and
            // handled errors alike.
            loadingState.value = false
        }
    }

    class Factory(
        private val dataSyncCarClient: DataSyncCarClient,
        private val api: CarInfoApiService,
        private val router: CarCreatorRouter,
        private val licenseLink: String,
        private val carInfo: CarInfoModel,
        private val carNumber: String,
        private val contextProvider: ContextProvider,
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds this view model; the unchecked cast holds only when
         * modelClass is CarSearchResultViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CarSearchResultViewModel(
                dataSyncCarClient,
                api,
                router,
                licenseLink,
                carInfo,
                carNumber,
                contextProvider
            ) as T
        }
    }
}

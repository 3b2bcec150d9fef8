/*
 * Builds the car list shown when picking a car for an order. On creation it shows a loading item
 * and registers a "RESULT_CAR_ADDED" listener. It then either rebuilds the items from cars cached
 * in state under KEY_CARS or fetches them with the account token. Fetched cars are cached in
 * state, mapped to list items with a trailing add entry, and posted to cars. Deleting a car clears
 * that cache and reloads, and onDestroyed disposes the listener.
 */
package ru.elranor.android.sdk.navigator.view.views.car.select

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import screens.ViewState as CardStateInteractorImpl
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import recycler.ListItem
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.services.result.PaymentSessionFactory as ResultNotifier
import ru.elranor.android.sdk.navigator.data.local.AnalyticsHub as SdkSettings
import homeitems.ErrorState
import homeitems.LoadingState
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncCarClient
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarInfo
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.ListItemViewHolderModel
import ru.elranor.viewmodel.ViewScreenViewModel
import ru.yandex.mobile.gasstations.R

internal class CarSelectableViewModel(
    private val state: CardStateInteractorImpl,
    val orderBuilder: OrderBuilder,
    private val carClient: DataSyncCarClient,
    val router: CarSelectableRouter,
    private val resultNotifier: ResultNotifier,
    private val stringProvider: ContextProvider
) : ViewScreenViewModel() {

    private val authProvider: AuthProvider = AuthProviderImpl
    private val sdkSettings: SdkSettings = TankerSdk.cacheStore
    /**
     * Kept so the listener can be disposed both on resubscribe and in onDestroyed.
     */
    private var resultSubscription: ResultListenerHandler? = null
    /**
     * Lazy, so the string is read only when buildItems first runs.
     */
    private val addCarTitle by lazy {
        stringProvider.getString(R.string.tanker_car_info_menu_add_car_title)
    }
    val cars = MutableLiveData<List<ListItem>>()
    val progress = MutableLiveData<Boolean>()
    val carNumberStorage = CarNumberStorage()

    /** Keeps the chosen car's number in the SDK's settings preferences, for the next order. */
    class CarNumberStorage {
        fun save(number: String) = SettingsPreferenceStorage(TankerSdk.applicationContext).preferences.edit()
            .putString(KEY_CAR_NUMBER, number).apply()
    }

    /** Marks in the screen's state that the car-details card is shown (the add-car screen opens next). */
    fun showCarInfoDetailsCard() {
        state[KEY_CAR_INFO_DETAILS_SHOWN] = true
    }

    /**
     * The loading item is set before anything else so the list is never empty. An absent or empty
     * cached list falls through to loadData.
     */
    init {
        cars.value = listOf(LoadingState())
        subscribeToCarAdded()
        (state.get(KEY_CARS) as? ArrayList<CarInfo>)
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                cars.value = buildItems(it)
            } ?: loadData()
    }

    override fun onDestroyed() {
        super.onDestroyed()
        resultSubscription?.dispose()
    }

    fun loadData() {
        // Without an account or token nothing changes, so the list keeps what it showed, such as
        // the loading item from init.
        val token = authProvider.account?.token ?: return
        // Dropping the cache and the order's chosen car keeps a stale selection from surviving a
        // reload.
        state.remove(KEY_CARS)
        orderBuilder.carInfo = null

        viewModelScope.launch {
            runCatching {
                carClient.getCars(token)
            }.onSuccess {
                state.set(KEY_CARS, ArrayList(it.info))
                cars.value = buildItems(it.info)
            }.onFailure {
                // Cancellation comes from the scope being cleared, so the UI is left alone.
                if (it !is CancellationException) {
                    cars.value = listOf(ErrorState())
                }
            }
        }
    }

    /**
     * Returns the launched Job. On success, loadData starts a separate coroutine for the refreshed
     * list.
     */
    fun onDeleteCarClick(carInfo: CarInfo) = viewModelScope.launch {
        runCatching {
            cars.value = listOf(LoadingState())
            state.remove(KEY_CARS)
            carClient.removeCar(carInfo)
        }.onSuccess {
            loadData()
        }.onFailure {
            if (it !is CancellationException) {
                cars.value = listOf(ErrorState())
            }
        }
    }

    private fun subscribeToCarAdded() {
        resultSubscription?.dispose()
        // Reload the list once a new car has been added.
        resultSubscription = resultNotifier.setResultListener("RESULT_CAR_ADDED") {
            loadData()
        }
    }

    /**
     * Each item gets a title and subtitle from the car. For example, title "Work" with number
     * "A123" gives title "Work" and subtitle "A123". A blank title gives title "A123" and subtitle
     * "". The list always ends with one Add-mode item.
     */
    private fun buildItems(
        cars: List<CarInfo>
    ): List<ListItemViewHolderModel> {
        val items = cars.map {
            // Cars without a title are shown by their number alone.
            val title = it.title.takeIf { it.isNotBlank() }
            ListItemViewHolderModel(
                title = title ?: it.number,
                subtitle = if (title != null) it.number else "",
                data = it
            )
        }

        return items + listOf(
            ListItemViewHolderModel(
                title = addCarTitle,
                mode = ListItemViewHolderModel.Mode.Add
            )
        )
    }

    companion object {
        private const val KEY_CARS = "KEY_CARS"
        /**
         * Read by CarNumberStorage, which writes the number to settings preferences rather than
         * state.
         */
        private const val KEY_CAR_NUMBER = "KEY_CAR_NUMBER"
        private const val KEY_CAR_INFO_DETAILS_SHOWN = "KEY_CAR_INFO_DETAILS_SHOWN"
    }
}

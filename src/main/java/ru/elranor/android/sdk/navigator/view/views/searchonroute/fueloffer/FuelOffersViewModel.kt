/*
 * Loads fuel offers near the user's last known location and publishes them, with loading and error
 * state, as LiveData for the view. Loading starts on construction. loadData cancels any running
 * load before starting another, and onDestroyed cancels the outstanding jobs.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.fueloffer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.data.repository.SearchOnRouteRepository
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.viewmodel.ViewScreenViewModel

internal class FuelOffersViewModel(
    private val repository: SearchOnRouteRepository,
    private val locationProvider: LocationProvider
) : ViewScreenViewModel() {

    private var loadJob: Job? = null
    private var offerClickJob: Job? = null

    val offers = MutableLiveData<List<SearchOffer>>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable?>()

    init {
        // Set before the first load so the view starts in the loading state.
        loading.value = true
        loadData()
    }

    override fun onDestroyed() {
        super.onDestroyed()
        loadJob?.cancel()
        offerClickJob?.cancel()
    }

    fun loadData() {
        // Only one load runs at a time; a repeat call, such as a retry, cancels the previous one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            runCatching {
                locationProvider.getLastUserLocation().let { location ->
                    repository.searchOffers(location.latitude, location.longitude)
                }
            }.onSuccess { response ->
                response?.offers?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    offers.value = it
                } ?: run {
                    // A null response, null offers or an empty list posts null to error, which the
                    // view still treats as an error.
                    error.value = null
                }
            }.onFailure { exception ->
                if (exception !is CancellationException) {
                    // Cancellation by a newer loadData call or by onDestroyed is not reported as
                    // an error.
                    error.value = exception
                }
            }
        }
        // This runs however the job ends, so loading returns to false after success, failure or
        // cancellation.
        loadJob?.invokeOnCompletion { loading.value = false }
    }

    fun onOfferClick() {
        // Each call overwrites the stored job, so onDestroyed cancels only the latest one.
        offerClickJob = viewModelScope.launch {
            // Stop showing the loading state after ten seconds
            delay(10 * 1000L)
            loading.value = false
        }
    }
}

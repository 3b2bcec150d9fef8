/*
 * Drives the refueller's station screen. On creation it asks the repository for an open session,
 * and if one exists it navigates to the session screen. If the repository reports no session,
 * state switches to StationSearch, and from then on each non-null location from LocationProvider
 * starts a station look-up. Progress, results and errors are published through uiState, which
 * starts at Loading. A newer location cancels the previous search, so only one search runs at a
 * time.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.station

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import location.LocationProvider

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import java.util.concurrent.CancellationException

import ru.elranor.android.sdk.navigator.data.network.exception.RefuellerShiftException
import ru.elranor.android.sdk.navigator.data.repository.RefuellerShiftRepository
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.viewmodel.ViewScreenViewModel

import screens.RefuellerSessionScreen

import ru.elranor.navigation.Router

internal class RefuellerShiftStationViewModel(
    internal val view: Router,
    private val repository: RefuellerShiftRepository
): ViewScreenViewModel() {

    internal val locationProvider = LocationProvider
    private var searchJob: Job? = null
    internal var station: RefuellerShift.Station? = null

    /**
     * Starts as Restore so the location listener ignores fixes until restore() finds no open
     * session.
     */
    internal var state: State = State.Restore

    internal val uiState = MutableStateFlow<SessionState>(SessionState.Loading)

    init {
        restore()

        // Присваиваем слушатель изменения состояния геолокации
        locationProvider.location
            .filterNotNull()
            // Ищем заправку только в режиме поиска заправки
            .filter { state == State.StationSearch }
            .onEach { searchStation(it) }
            .launchIn(viewModelScope)
    }

    /** Looks for the user's open session (the retry of a failed look-up runs it again). */
    internal fun restore() {
        viewModelScope.launch {

            // Loading is set inside runCatching, so calling restore() again after a failure
            // replaces the earlier Error before the request runs.
            val sessionResult = kotlin.runCatching {
                uiState.value = SessionState.Loading
                repository.restore()
            }

            sessionResult.onSuccess { session ->
                view.backTo(null)
                view.navigateTo(RefuellerSessionScreen(session))
            }

            sessionResult.onFailure {
                // A cancelled coroutine leaves uiState as it is instead of showing the
                // cancellation as an error.
                if (it is CancellationException) return@launch

                when (it) {
                    is RefuellerShiftException.SessionNotFound -> {
                        // Если у пользователя нет открытых сессий, он верно, на екране поиска заправки
                        state = State.StationSearch
                        // А также, проверяем первую полученную геолокацию
                        locationProvider.location.value?.let { searchStation(it) }
                    }

                    else -> {
                        // Other failures keep state at Restore, so location updates stay ignored
                        // until a later restore() finds no session.
                        uiState.value = SessionState.Error(it)
                    }
                }
            }
        }
    }

    internal fun searchStation(location: Point) {
        // Cancelling the previous job stops an older location's response from overwriting a newer
        // one. For example, with fixes A then B, A's search is cancelled and only B's station is
        // shown.
        searchJob?.cancel()

        searchJob = viewModelScope.launch {

            val result = kotlin.runCatching {
                uiState.value = SessionState.Loading
                repository.searchStation(location.lat, location.lon)
            }

            result.onSuccess {
                // station holds the last station found; a later failed search leaves it unchanged.
                station = it
                uiState.value = SessionState.ContentState(it)
            }

            result.onFailure {
                if (it is CancellationException) return@launch

                when (it) {
                    else -> {
                        uiState.value = SessionState.Error(it)
                    }
                }
            }
        }
    }

    override fun onDestroyed() {
        // Stops a running search before the base class teardown.
        searchJob?.cancel()
        super.onDestroyed()
    }

    internal enum class State {
        Restore, StationSearch
    }
}

/*
 * Runs one refueller session screen: it publishes session state through LiveData, polls the
 * repository for fresh session data while the screen is resumed, and sends pause, resume and stop
 * requests through the client API. onResumed starts polling and a countdown to the session's end
 * time, and onPaused cancels both. The session field is replaced after each successful poll or
 * status change, so later requests use the newest data. A session that ends calls stopSession, and
 * an interrupted session calls router.backTo(null) and then opens the end screen.
 */
package ru.elranor.android.sdk.navigator.view.views.refuellershift.session

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.ApiHolder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.elranor.navigation.Router
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.network.exception.RefuellerShiftException
import ru.elranor.android.sdk.navigator.data.repository.RefuellerShiftRepository
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.viewmodel.ViewScreenViewModel
import screens.RefuellerShiftStationScreen as SessionEndScreen
import timer.SessionCountDownTimer

internal class RefuellerSessionViewModel(
    private var session: RefuellerShift.Session,
    private val router: Router,
    private val repository: RefuellerShiftRepository,
    private val locationProvider: LocationProvider,
    private val apiHolder: ApiHolder,
) : ViewScreenViewModel() {

    /**
     * The polling loop; it is cancelled before a new one starts so that at most one is held here
     * at a time.
     */
    private var job: Job? = null

    private var countDownTimer: CountDownTimer? = null

    /**
     * Starts from the constructor's session so the screen has content before the first poll
     * returns.
     */
    internal val stateLiveData = MutableLiveData<SessionState>(SessionState.ContentState(session))

    internal val stateData: LiveData<SessionState>
        get() = stateLiveData

    private val sdk = TankerSdk

    internal val timeLiveData = MutableLiveData<Long>()

    internal val timerData: LiveData<Long>
        get() = timeLiveData

    override fun onResumed() {
        updateSession()
        // The old timer is cancelled before the new one replaces it, so repeated resumes do not
        // leave an earlier timer running.
        countDownTimer?.cancel()
        countDownTimer = SessionCountDownTimer(
            viewModel = this,
            currentTime = session.sessionInfo.datePeriodEnd.time
        ).start()
    }

    override fun onPaused() {
        countDownTimer?.cancel()
        job?.cancel()
    }

    internal fun resumeOrPauseSession(pause: Boolean) {
        viewModelScope.launch {
            // runCatching also catches coroutine cancellation, so onFailure has to filter it out.
            runCatching {
                stateLiveData.value = SessionState.Loading
                (apiHolder.api as ClientApi).refullerPauseSession(session.sessionInfo.id, pause)
            }.onSuccess {

                val status = if (pause) RefuellerShift.Status.Pause else RefuellerShift.Status.Active
                session = session.copy(sessionInfo = session.sessionInfo.copy(status = status))
                stateLiveData.value = SessionState.ContentState(session)
                // Restarts polling; updateSession cancels the current loop first.
                updateSession()
            }.onFailure {
                // On the JVM, kotlinx's CancellationException is this same java.util.concurrent
                // type, so cancellation is recognised and no error state is shown.
                if(it is CancellationException) return@launch
                stateLiveData.value = SessionState.Error(it)
            }
        }
    }

    internal fun stopSession() {
        // Stops polling so that a poll finishing mid-request cannot replace the Loading state or
        // call stopSession again.
        job?.cancel()
        viewModelScope.launch {
            runCatching {
                stateLiveData.value = SessionState.Loading
                val location = locationProvider.getLastUserLocation()
                (apiHolder.api as ClientApi).refuellerStopSession(
                    sessionId = session.sessionInfo.id,
                    latitude = location.latitude,
                    longitude = location.longitude
                )
            }.onSuccess {
                router.backTo(null)
                router.navigateTo(SessionEndScreen())
            }.onFailure {
                if (it !is CancellationException)
                    stateLiveData.value = SessionState.Error(it)
            }
        }
    }

    // Polls the current session once a minute while the job is active
    internal fun updateSession() {
        job?.cancel()
        job = viewModelScope.launch {
            while (isActive) {
                val result = runCatching {
                    val point = sdk.currentPoint
                    repository.currentSession(session.sessionInfo.id, point.lat, point.lon)
                }
                if (result.isSuccess) {
                    session = result.getOrThrow()
                    stateLiveData.value = SessionState.ContentState(session)
                    // stopSession cancels this same job, so the loop ends at its next suspension
                    // point.
                    if (session.sessionInfo.status == RefuellerShift.Status.End) {
                        stopSession()
                    }
                }
                result.exceptionOrNull()?.let {
                    // Rethrowing ends the loop on cancellation instead of reporting it as an error
                    // and waiting again.
                    if (it is CancellationException) throw it
                    if (it is RefuellerShiftException.SessionInterrupt) {
                        router.backTo(null)
                        router.navigateTo(SessionEndScreen())
                    } else {
                        stateLiveData.value = SessionState.Error(it)
                    }
                }
                // 1000 * 60 = 60,000 ms, so polls run one minute apart, and failed polls are
                // retried after the same wait.
                delay(1000 * 60)
            }
        }
    }
}

/*
 * Loads a station's info together with optional taximeter account info and publishes the outcome
 * as a state flow of Empty, Loading, Success or Error. The station id is set by load calls and by
 * each active session's order builder, and reload repeats a load with the stored id and annotation
 * flag. Each load cancels the previous job, combines both requests on the IO context and writes
 * either a Success holding a fresh OrderBuilder or an Error into the shared stateFlow.
 */
package ru.elranor.android.sdk.navigator.services.station

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAuthType
import ru.elranor.android.sdk.navigator.data.repository.StationRepository
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.TaximeterResponse
import ru.elranor.android.sdk.navigator.services.session.SessionManager as SessionService
import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApi
import ru.elranor.android.sdk.navigator.services.session.SessionState
import ru.elranor.utils.extensions.catchError

internal class StationServiceImpl(
    clientApi: TankerPublicClientApi,
    stationRepository: StationRepository,
    sessionService: SessionService
) : StationService(clientApi, stationRepository) {

    private val scope = TankerSdk.getNavigator()
    private val stateFlow = MutableStateFlow<StationService.State>(StationService.State.Empty)
    private var loadingJob: Job? = null

    override var stationId: String? = null
        private set
    private var needPlayingAnnotation: Boolean? = null

    init {
        // Collected on the navigator scope; an active session only updates stationId and does not
        // start a load by itself.
        sessionService.sessionState
            .filterIsInstance<SessionState.ActiveSession>()
            .onEach {
                stationId = it.orderBuilder.stationId
            }
            .launchIn(scope.scopes)
    }

    override val state: Flow<StationService.State>
        get() = stateFlow

    override val order: OrderBuilder?
        get() = (stateFlow.replayCache.lastOrNull() as? StationService.State.Success)?.orderBuilder

    override fun reload() {
        stationId?.let {
            load(it, needPlayingAnnotation)
        }
    }

    override fun load(stationId: String, needPlayingAnnotation: Boolean?) {
        this.stationId = stationId
        this.needPlayingAnnotation = needPlayingAnnotation
        // Cancelling first keeps a slower, older load from overwriting the state written by a
        // newer one.
        loadingJob?.cancel()
        loadingJob = combine(
            flow {
                // Loading is written when this flow starts collecting, so it comes before any
                // Success or Error of the same load.
                stateFlow.value = StationService.State.Loading
                stationRepository.getStationInfo(
                    stationId
                ).also {
                    emit(it)
                }
            },
            flow {
                emit(loadTaximeter())
            }
        ) { stationInfo, taximeterInfo ->
            OrderBuilder().apply {
                // A null flag becomes false here, while the stored null is kept for reload.
                this.needPlayingAnnotation = needPlayingAnnotation == true
                this.stationInfo = stationInfo
                this.taximeterAccountInfo = taximeterInfo
            } to stationInfo
        }
            .flowOn(scope.ioContext())
            .onEach {
                stateFlow.value = StationService.State.Success(it.first)
            }
            .catchError {
                stateFlow.value = StationService.State.Error(it)
            }
            .launchIn(scope.scopes)
    }

    // Taximeter account info is requested only for taximeter users; failures yield null.
    private suspend fun loadTaximeter(): TaximeterResponse? {
        val account = AuthProviderImpl.account
        // Debug mode requests the account info whatever the account type.
        if (account?.tokenType == TankerSdkAuthType.Taximeter || TankerSdk.isDebugMode) {
            return runCatching {
                clientApi.getPaymentAccountInfo()
            }.getOrNull()
        }
        return null
    }

    override fun reset() {
        // stationId is kept, so a later reload fetches the same station again.
        stateFlow.value = StationService.State.Empty
    }

    companion object
}

package ru.elranor.android.sdk.navigator.view.views.fuel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.api.TankerOrderScreenConfig
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.xiva.XivaWebSocketClient
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.services.session.SessionManager
import ru.elranor.android.sdk.navigator.services.session.SessionState as OrderSession
import ru.elranor.android.sdk.navigator.services.station.StationPointsService
import ru.elranor.android.sdk.navigator.services.station.StationService
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.android.sdk.navigator.view.views.columnselector.ColumnSelectorView
import ru.elranor.viewmodel.BaseViewModel
import ru.elranor.voicehints.UrlVoiceHintsManagerImpl
import commands.PostPayPolling
import commands.ProceedToOrder
import screens.CarsScreen
import screens.ColumnSelectorScreen
import screens.OrderPostScreen
import screens.ProductOffersScreen
import screens.ViewState

/**
 * The order sheet's state: it loads the station to refuel at (or takes the one handed in), shows
 * loading, the error or the flow, and holds the order being built for the sheet's screens.
 */
internal class FuelFlowViewModel(
    state: ViewState,
    stationId: String?,
    private val stationInfo: StationInfo?,
    val tankerSdk: TankerSdk,
    sessionService: SessionManager,
    private val stationService: StationService,
    val router: FuelFlowRouter,
    xivaClient: XivaWebSocketClient,
    contextProvider: ContextProvider,
    stationPointsService: StationPointsService,
    isEmbedded: Boolean,
    settingsStorage: SettingsPreferenceStorage,
    items: List<Any>?,
    voiceHintsManager: UrlVoiceHintsManagerImpl,
    private val canClose: Boolean,
) : BaseViewModel() {

    /** How the host wants the column chooser drawn (TankerOrderScreenConfig.Columns among its items). */
    private val columnsConfig = items.orEmpty().filterIsInstance<TankerOrderScreenConfig.Columns>().firstOrNull()
        ?: ColumnSelectorView.DEFAULT_COLUMNS

    private val stationId: String? = stationInfo?.station?.id ?: stationId

    private val screenState = MutableStateFlow<SessionState>(SessionState.Loading)
    val screenStateFlow: StateFlow<SessionState> get() = screenState

    private val orderBuilderState = MutableStateFlow<OrderBuilder?>(null)
    val orderBuilderFlow: StateFlow<OrderBuilder?> get() = orderBuilderState

    init {
        router.onFlowCommand = { command ->
            when (command) {
                // A car-billed (MasterPass) order comes from the car choice without a pump: the pump is chosen next.
                is ProceedToOrder -> router.navigateTo(
                    if ((orderBuilderState.value?.column ?: 0) < 1) ColumnSelectorScreen(columnsConfig, canClose) else ProductOffersScreen(command.canGoBack)
                )
                is PostPayPolling -> router.navigateTo(OrderPostScreen())
            }
        }
        if (stationInfo != null) {
            show(OrderBuilder().also { it.stationInfo = stationInfo })
        } else {
            observeStation()
            if (stationService.stationId != this.stationId || stationService.order == null) reloadStation()
        }
        // The order under way at this station, as the session restored it (its status, pump and amount), is followed
        // on the payment flow's status screen rather than made again.
        (sessionService.sessionState.value as? OrderSession.ActiveSession)?.orderBuilder?.takeIf { it.stationId == this.stationId }?.let { restored ->
            sessionService.startOrderSession(restored.orderId)
            AuthProviderImpl.account?.let { router.openPayment(restored, it, tankerSdk.environment, restored = true) }
        }
    }

    fun getOrderBuilder(): OrderBuilder? = orderBuilderState.value

    /** Loads the station again (the error view's retry). */
    fun reloadStation() {
        stationId?.let { stationService.load(it, null) }
    }

    /** Follows the station service while it loads this sheet's station. */
    private fun observeStation() {
        stationService.state.onEach { state ->
            when (state) {
                is StationService.State.Loading -> screenState.value = SessionState.Loading
                is StationService.State.Error -> screenState.value = SessionState.Error(state.error)
                is StationService.State.Success -> if (state.orderBuilder.stationId == stationId) {
                    show(state.orderBuilder)
                }
                else -> Unit
            }
        }.launchIn(this)
    }

    /**
     * Shows the loaded station's order; the flow starts the first time at the column chooser, or at
     * the car choice where the station bills by car (MasterPass): such an order goes by its car.
     */
    private fun show(orderBuilder: OrderBuilder) {
        val first = orderBuilderState.value == null
        orderBuilderState.value = orderBuilder
        screenState.value = SessionState.ContentState(orderBuilder)
        if (first) router.newRootScreen(
            if (orderBuilder.isMasterMassBillingType) CarsScreen() else ColumnSelectorScreen(columnsConfig, canClose)
        )
    }
}

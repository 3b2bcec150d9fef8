/*
 * Drives the savings dashboard screen. It loads dashboard data and a banner image in parallel,
 * folds the result into SavingsDashboardState and reports a "savings.dashboard.loaded" analytics
 * event after each finished load. A failed load can switch to polling through the interactor's
 * flow, and each emitted entity replaces the stored one until the flow ends. Loads start at
 * construction and again on push events when no load job is active, and a new load cancels the
 * previous one. Banner, layout, reorder and navigation handlers update state or open deeplinks
 * taken from the current entity.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.collectIn
import com.yandex.bank.feature.banners.api.PromoBannerEntity
import com.yandex.bank.feature.savings.internal.entities.SavingsDashboardPollStatus
import com.yandex.bank.feature.savings.internal.interactors.SavingsDashboardInteractor
import dashboard.DashboardSideEffects
import dates.nextDay
import dates.startOfDay
import deeplinks.DeeplinkResolver
import dependencies.RemoteConfig
import navigation.Router
import savingsfeature.SavingsAccountNavigationHelper as NavigationHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import layouts.HiddenLayout
import layouts.LayoutEventEntity
import push.PushNotificationsEventsListener
import savingsdashboard.SavingsDashboardSideEffect
import savingsdashboard.SavingsDashboardState
import savingsdashboard.SavingsDashboardViewState
import savingsdashboard.SavingsDashboardViewStateMapper
import com.yandex.bank.feature.savings.internal.screens.dashboard.AccountCell as SavingsAccountCell
import savingsdomain.SavingsDashboardData as SavingsEntity
import savingsdashboard.isNeedPolling
import shimmer.ShimmerHandler
import images.ImageModel
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell as ListItem
import java.util.Date

/**
 * Parameter keys of the savings.dashboard.loaded event built at the end of loadData.
 */
private const val KEY_RESULT = "result"

private const val KEY_HAS_PENDING_ACCOUNTS = "has_pending_accounts"

private const val KEY_HAS_SAVER = "has_saver"

private const val KEY_HAS_DEPOSIT = "has_deposit"

internal class SavingsDashboardViewModel(
    private val remoteConfig: RemoteConfig,
    val deeplinkResolver: DeeplinkResolver,
    private val navigationHelper: NavigationHelper,
    val router: Router,
    private val shimmerHandler: ShimmerHandler,
    mapper: SavingsDashboardViewStateMapper,
    interactorFactory: SavingsDashboardInteractor.Factory,
    pushNotificationsEventsListener: PushNotificationsEventsListener
) : BaseViewModel<SavingsDashboardViewState, SavingsDashboardState>(
        {
            /**
             * The screen starts in the loading state with no entity and the handler's initial
             * shimmer status, so nothing but the shimmer can render until the first load ends.
             */
            SavingsDashboardState(
                shimmerStatus = shimmerHandler.initial,
                isError = false,
                isLoading = true,
                imageModel = null,
                savingsEntity = null,
                scrollPosition = 0,
                closedItems = emptySet(),
                canAnimateBalance = true,
                canAnimateBalanceReady = false,
            )
        },
        mapper
    ) {

    // Declared above the init block, so it is already built when init calls loadData.
    val interactor: SavingsDashboardInteractor = interactorFactory(this)

    // Readable from outside but assigned only in loadData; it holds the latest load, including any
    // polling started from it.
    var loadJob: Job? = null
        private set

    init {
        loadData(true)
        pushNotificationsEventsListener
            .flow
            .collectIn(viewModelScope) {
                // A push event is ignored while a load or its polling is still running; otherwise
                // it refreshes without the loading state, so current content stays on screen.
                if (loadJob?.isActive != true) {
                    loadData(false)
                }
            }
    }

    fun loadData(setLoadingState: Boolean) {
        if (setLoadingState) {
            // The shimmer ticks in its own coroutine, outside loadJob, so cancelling a load does
            // not stop it; stop() or onRequestError() below end it.
            viewModelScope.launch {
                shimmerHandler.tickFlow { status ->
                    setState(state.copy(shimmerStatus = status))
                }
            }
        }
        // Cancelling the previous load keeps an older request from writing state after a newer
        // one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            setState(state.copy(isError = false, isLoading = setLoadingState))
            // Both requests start at once; the image is awaited only on the paths that write
            // results into state.
            val dashboardDataRequest = async { interactor.getDashboardData() }
            val imageModel = async { interactor.imageProvider.getBannerImage() }
            val gotData = dashboardDataRequest.await()
            if (gotData.isSuccess) {
                updateStateWithResults(gotData, imageModel.await())
                shimmerHandler.stop()
            }
            // The polling decision uses the pollStatus of the previously stored entity, so a
            // failed first load (status null) polls with DATA_POLLING.
            if (gotData.isFailure) {
                shimmerHandler.onRequestError()
                val status = state.savingsEntity?.pollStatus
                // Polling also starts when no status is known yet
                if ((status != null && status.isNeedPolling) || status == null) {
                    interactor.analyticsReporter.reporter.reportEvent("savings.dashboard.polling.started", null)
                    // startPolling suspends until the polling flow completes, so the loaded event
                    // and RefreshFinished are sent only after polling ends.
                    startPolling(status)
                } else {
                    // This path shows the error state: isError becomes true and savingsEntity
                    // becomes null, because getOrNull() of a failure is null.
                    updateStateWithResults(gotData, imageModel.await())
                }
            }
            // On failure every flag below is false. Cells that are not SavingsAccountCell count
            // for neither flag; cells [deposit, non-deposit] make both true.
            val hasPendingAccounts =
                gotData.getOrNull()?.pollStatus == SavingsDashboardPollStatus.OPENING_ACCOUNT_POLLING
            val hasAccountWithDeposit: Boolean? =
                gotData.getOrNull()?.accountsCells?.any { (it as? SavingsAccountCell)?.isDeposit == true } ?: false
            val hasAccountWithoutDeposit: Boolean? =
                gotData.getOrNull()?.accountsCells?.any { (it as? SavingsAccountCell)?.isDeposit == false } ?: false
            val resultValue = if (gotData.isFailure) {
                AppAnalyticsReporter.SavingsDashboardLoadedResult.ERROR
            } else {
                AppAnalyticsReporter.SavingsDashboardLoadedResult.OK
            }
            // Insertion order is kept: result, pending accounts, saver, deposit.
            val params = LinkedHashMap<String, Any>(4)
            params[KEY_RESULT] = resultValue.originalValue
            params[KEY_HAS_PENDING_ACCOUNTS] = hasPendingAccounts
            if (hasAccountWithoutDeposit != null) {
                params[KEY_HAS_SAVER] = hasAccountWithoutDeposit
            }
            if (hasAccountWithDeposit != null) {
                params[KEY_HAS_DEPOSIT] = hasAccountWithDeposit
            }
            interactor.analyticsReporter.reporter.reportEvent("savings.dashboard.loaded", params)
            // Sent after every load that is not cancelled, whether it succeeded or failed.
            emitSideEffect(DashboardSideEffects.RefreshFinished)
        }
    }

    private suspend fun startPolling(status: SavingsDashboardPollStatus?) {
        // Each entity the flow emits replaces savingsEntity, and isLoading is cleared only once
        // the flow completes.
        val pollStatus = status ?: SavingsDashboardPollStatus.DATA_POLLING
        interactor.getDashboardPolling(pollStatus)
            .collect { savingsEntity ->
                updateState {
                    state.copy(
                        savingsEntity = savingsEntity,
                    )
                }
            }
        updateState { state.copy(isLoading = false) }
    }

    private fun updateStateWithResults(
        data: Result<SavingsEntity>,
        imageModel: ImageModel?
    ) {
        emitSideEffect(SavingsDashboardSideEffect.None)
        // A failed load or a missing balance counts as 0 against the configured goal.
        val balanceAmount = data.getOrNull()?.balance?.amount?.toLong() ?: 0L
        val balanceAmountGoal = remoteConfig.depositBalanceGoalKey
        val hasKeyToAnimation = balanceAmount >= balanceAmountGoal
        val canAnimateBalance = if (remoteConfig.canAnimateBalanceKey && hasKeyToAnimation) {
            val lastAnimated = interactor.repository.storage.animatedDate()
            // A stored value of 0 or less means the balance has never been animated, so the
            // animation is allowed.
            val hasEverBeenAnimated = lastAnimated > 0

            val canAnimate = if (hasEverBeenAnimated) {
                val lastDate = Date(lastAnimated).startOfDay().nextDay()
                val currentDate = Date(System.currentTimeMillis()).startOfDay()
                // The day must be strictly later than lastDate: when today's start equals
                // lastDate, after() is false and the balance does not animate.
                currentDate.after(lastDate)
            } else {
                true
            }
            canAnimate
        } else {
            false
        }
        // isError and savingsEntity both come from the same Result, so a success clears any
        // earlier error.
        updateState {
            state.copy(
                isError = data.isFailure,
                isLoading = false,
                imageModel = imageModel,
                savingsEntity = data.getOrNull(),
                canAnimateBalance = canAnimateBalance,
                canAnimateBalanceReady = remoteConfig.canStartBalanceAnimationKey
            )
        }
    }

    fun onLayoutItemCloseClick(layoutEventEntity: LayoutEventEntity) {
        viewModelScope.launch {
            interactor.onLayoutClosed(layoutEventEntity.notificationId())
            // The hidden layout is added to a Set, so closing the same layout twice leaves one
            // entry; this state change happens only after onLayoutClosed returns.
            setState(state.copy(closedItems = state.closedItems + HiddenLayout(layoutEventEntity.layoutId())))
        }
    }

    fun onBannerClick(banner: PromoBannerEntity) {
        viewModelScope.launch {
            // The banner event is marked closed before its action opens; a null action opens
            // nothing.
            interactor.onLayoutClosed(banner.eventId)
            banner.action?.let(deeplinkResolver::open)
        }
    }

    fun onActionButtonClick(banner: PromoBannerEntity) {
        viewModelScope.launch {
            // Same as a banner click, but it opens buttonAction instead of action.
            interactor.onLayoutClosed(banner.eventId)
            banner.buttonAction?.let(deeplinkResolver::open)
        }
    }

    fun onChangeCellPosition(cells: List<ListItem>) {
        updateState {
            // Does nothing when no entity is loaded.
            state.copy(savingsEntity = state.savingsEntity?.copy(accountsCells = cells))
        }
    }

    fun onChangeCellPosition(from: Int, to: Int) {
        // The to index refers to the list after removal: for [A,B,C] with from 0 and to 2,
        // removeAt gives [B,C] and add makes [B,C,A]. An out-of-range index throws
        // IndexOutOfBoundsException.
        state.savingsEntity?.accountsCells?.toMutableList()?.apply { add(to, removeAt(from)) }?.let(::onChangeCellPosition)
    }

    fun retryClicked() = loadData(true)

    fun onBackClick() {
        // The event is reported before navigating back.
        interactor.analyticsReporter.reporter.reportEvent("savings.dashboard.return.click", null)
        router.back()
    }

    /** The dashboard's only link is its support page. */
    fun onLinkClick() = onToolbarIconSupportClick()

    fun onToolbarIconSupportClick() {
        // Opens nothing until an entity with a non-null supportUrl is loaded.
        state.savingsEntity?.supportUrl?.let(deeplinkResolver::open)
    }
}

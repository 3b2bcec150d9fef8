/*
 * Drives a screen that shows the result of a debit between a user's own accounts and a switch for
 * automatic debits from the same bank. On creation it asks the interactor for the transfer; a
 * two-factor demand stores the returned track as transferId and opens the confirmation screen,
 * success streams result states into the view model, and failure shows the undefined-result page.
 * Toggling the switch flips it at once with a progress sub-state, then deletes or confirms the
 * permission and either keeps the new value or restores the old one. Both flows share pullJob, so
 * starting either cancels whatever request or collection is still running.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.isResponseError
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.api.TransferTwoFactorScreenProvider
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultState.WidgetState
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultState.WidgetSubState
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain.Me2MeDebitResultEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain.Me2MeDebitResultInteractor
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.utils.outcome.Outcome
import debitresult.Me2MeDebitResultAnalyticsInteractor
import debitresult.createErrorResultState
import debitresult.createResultState
import com.yandex.bank.feature.transfer.version2.api.NavigationHelper
import images.ImageModel
import imagestyle.ImageStyle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import results.BanksResult
import ru.yandex.mobile.gasstations.R
import sideeffect.SideEffect
import viewstate.Me2MeDebitResultViewState

/**
 * The initial state shows resultLoaderPage with status PROCESSING until the first pull replaces
 * it; Me2MeDebitResultStateMapper is handed to BaseViewModel together with that state.
 */
internal class Me2MeDebitResultViewModel(
    val screenParams: Me2MeDebitResultScreenParams,
    interactorFactory: Me2MeDebitResultInteractor.Factory,
    private val twoFactorScreenProvider: TransferTwoFactorScreenProvider,
    val router: Router,
    private val navigationHelper: NavigationHelper,
    private val analyticsInteractor: Me2MeDebitResultAnalyticsInteractor,
) : BaseViewModel<Me2MeDebitResultViewState, Me2MeDebitResultState>(
    { Me2MeDebitResultState(screenParams.resultLoaderPage, Me2MeDebitResultEntity.Status.PROCESSING) },
    Me2MeDebitResultStateMapper
) {

    // The interactor is built with this view model and the screen params.
    private val interactor = interactorFactory.create(this, screenParams)

    // Only the latest launched request may write state: executePull and onWidgetToggle both cancel
    // this job before replacing it.
    private var pullJob: Job? = null

    // A functional interface, so the factory can be given as a lambda that takes the screen
    // params.
    fun interface Factory {

        fun create(screenParams: Me2MeDebitResultScreenParams): Me2MeDebitResultViewModel
    }

    init {
        // The first pull goes without a token; a token arrives only through onTwoFactorSuccess
        // once the user has passed the second factor.
        executePull(verificationToken = null)
    }

    /** The second factor let the debit through: it is confirmed again with [verificationToken]. */
    fun onTwoFactorSuccess(verificationToken: String) = executePull(verificationToken)

    /** The settled result is closed. */
    fun onPrimaryActionClicked() = router.exit()

    // Builds the two-factor screen from the current debitInfo: the bank title, its themed image as
    // a round URL or a placeholder drawable when there is none, and the description. checkNotNull
    // throws IllegalStateException on a null token; both callers pass the trackId they just
    // received.
    private suspend fun openTwoFactorScreen(
        verificationToken: String?,
        request: TransferTwoFactorScreenProvider.Request
    ) {
        with(getState()) {
            val screen = twoFactorScreenProvider.requestTwoFactor(
                title = Text.constant(debitInfo.bankInfo.title),
                image = debitInfo.bankInfo.themedImage?.toImageModel { url ->
                    ImageModel.Url(url = url, style = ImageStyle.Round)
                } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
                description = Text.constant(debitInfo.description),
                confirmMethod = checkNotNull(verificationToken),
                request = request
            )
            router.navigateTo(screen as Screen)
        }
    }

    // Defaults to the generic server-error text; callers that have a server message pass it
    // instead.
    data class SnackBarSideEffect(val text: Text = Text.Resource(R.string.bank_sdk_transfer_server_error_title)) :
        SideEffect

    // Restarts the pull. It reads transferId from state, which is null on the first call and holds
    // the stored track after a two-factor round.
    private fun executePull(verificationToken: String?) {
        pullJob?.cancel()
        pullJob = viewModelScope.launch {
            interactor.getMe2MeTransferId(getState().transferId, verificationToken)
                .onFailure {
                    // A thrown failure, not an Outcome, lands here: the screen switches to the
                    // undefined-result page with status FAILED, and the tag of that new state is
                    // reported.
                    Logger.error("[me2me debit] can't get transferId", it)
                    setState(createResultState(screenParams.undefinedResultPage, Me2MeDebitResultEntity.Status.FAILED))
                    analyticsInteractor.reportResultStatus(getState().analyticsTag)
                }
                .onSuccess { outcome ->
                    when (outcome) {
                        is Outcome.TwoFactorRequired -> {
                            // The operation (the track) is saved before leaving for the two-factor
                            // screen, so the confirmed pull can send it back together with the token.
                            setState(getState().copy(transferId = outcome.trackId))
                            openTwoFactorScreen(
                                verificationToken = outcome.trackId,
                                request = TransferTwoFactorScreenProvider.Request.CONFIRM_ME2ME_DEBIT
                            )
                        }

                        is Outcome.Success -> {
                            // collect suspends until the result flow completes, and each emission
                            // replaces the state through StateCollector, so a later onWidgetToggle
                            // cancels this stream.
                            interactor.getMe2MeDebitResults(outcome.value.id).collect(StateCollector())
                        }

                        is Outcome.Failure -> {
                            // Outcome subtypes other than the three handled ones fall to the else
                            // branch and leave the state untouched.
                            setState(createErrorResultState(screenParams.undefinedResultPage, outcome))
                            analyticsInteractor.reportResultStatus(getState().analyticsTag)
                        }

                        else -> Unit
                    }
                }
        }
    }

    // Flips the automatic-debit switch. Given a token, it is the repeat call after the second
    // factor; without one, it is a fresh tap by the user.
    fun onWidgetToggle(verificationToken: String?) {
        // A fresh tap clears transferId so autoPullConfirm gets no operation id left over from an
        // earlier two-factor round.
        if (verificationToken == null) {
            setState(getState().copy(transferId = null))
        }
        val oldWidgetState = getState().widgetState
        // The target is always the opposite of the current value: OFF gives ON and ON gives OFF,
        // and the analytics value is derived from that target.
        val newWidgetState = when (oldWidgetState) {
            WidgetState.OFF -> WidgetState.ON
            WidgetState.ON -> WidgetState.OFF
        }
        val toggledState = when (newWidgetState) {
            WidgetState.OFF -> AppAnalyticsReporter.Me2mePullDebitPermissionStateToggledState.OFF
            WidgetState.ON -> AppAnalyticsReporter.Me2mePullDebitPermissionStateToggledState.ON
        }
        // The toggle event is sent before any request, with one "state" parameter holding the
        // target value.
        val params = LinkedHashMap<String, Any>(1)
        params["state"] = toggledState.originalValue
        analyticsInteractor.reporter.eventReporter.reportEvent("me2me_pull_debit.permission_state.toggled", params)
        // The switch shows the target value at once with a PROGRESS sub-state; the handlers below
        // settle it to ENABLED or DISABLED and, on failure, put oldWidgetState back.
        setState(
            getState().copy(
                widgetState = newWidgetState,
                widgetSubState = WidgetSubState.PROGRESS
            )
        )
        pullJob?.cancel()
        pullJob = viewModelScope.launch {
            when (newWidgetState) {
                WidgetState.OFF -> {
                    // Turning off deletes the permission by bank id and needs no second factor;
                    // its failure carries a plain message.
                    interactor.autoPullDelete(getState().debitInfo.bankInfo.bankId)
                        .onFailure { showRequestError(newWidgetState, oldWidgetState, it) }
                        .onSuccess { outcome ->
                            when (outcome) {
                                is BanksResult.Failure -> showError(newWidgetState, oldWidgetState, outcome.message)
                                is BanksResult.Success -> showSuccess(newWidgetState, outcome.value)
                            }
                        }
                }
                WidgetState.ON -> {
                    // Turning on sends the stored transferId and the token, both null on a fresh
                    // tap; a two-factor demand brings the user back here through onWidgetToggle
                    // with a token.
                    interactor.autoPullConfirm(
                        bankId = getState().debitInfo.bankInfo.bankId,
                        operationId = getState().transferId,
                        verificationToken = verificationToken
                    )
                        .onFailure { showRequestError(newWidgetState, oldWidgetState, it) }
                        .onSuccess { outcome ->
                            when (outcome) {
                                is Outcome.TwoFactorRequired -> {
                                    // The previous widget state stays until the two-factor check confirms the change
                                    setState(
                                        getState().copy(
                                            widgetState = oldWidgetState,
                                            widgetSubState = WidgetSubState.ENABLED,
                                            transferId = outcome.trackId
                                        )
                                    )
                                    openTwoFactorScreen(
                                        verificationToken = outcome.trackId,
                                        request = TransferTwoFactorScreenProvider.Request.CONFIRM_ME2ME_AUTO_PULL
                                    )
                                }
                                is Outcome.Failure -> showError(newWidgetState, oldWidgetState, outcome.error?.title.orEmpty())
                                is Outcome.Success -> showSuccess(newWidgetState, outcome.value)
                            }
                        }
                }
            }
        }
    }

    // Handles a thrown request error. A response error leaves the switch DISABLED and reports
    // ERROR; any other throwable leaves it ENABLED and reports UNKNOWN. In both cases the old
    // value comes back and the generic server-error snackbar is shown.
    private fun showRequestError(
        newWidgetState: WidgetState,
        oldWidgetState: WidgetState,
        throwable: Throwable
    ) {
        val (widgetSubState, result) = if (throwable.isResponseError()) {
            WidgetSubState.DISABLED to AppAnalyticsReporter.Me2mePullDebitPermissionStateResultResult.ERROR
        } else {
            WidgetSubState.ENABLED to AppAnalyticsReporter.Me2mePullDebitPermissionStateResultResult.UNKNOWN
        }
        analyticsInteractor.reportPermissionStateResult(newWidgetState, result)
        setState(
            getState().copy(
                widgetState = oldWidgetState,
                widgetSubState = widgetSubState
            )
        )
        emitSideEffect(
            Me2MeDebitResultViewModel.SnackBarSideEffect(Text.Resource(R.string.bank_sdk_transfer_server_error_title))
        )
    }

    // Handles a failure that the server reported: the old value comes back with the switch
    // DISABLED, ERROR is reported, and the server's message is shown as is.
    private fun showError(
        newWidgetState: WidgetState,
        oldWidgetState: WidgetState,
        errorMessage: String
    ) {
        analyticsInteractor.reportPermissionStateResult(
            newWidgetState,
            AppAnalyticsReporter.Me2mePullDebitPermissionStateResultResult.ERROR
        )
        setState(
            getState().copy(
                widgetState = oldWidgetState,
                widgetSubState = WidgetSubState.DISABLED
            )
        )
        emitSideEffect(
            Me2MeDebitResultViewModel.SnackBarSideEffect(Text.constant(errorMessage))
        )
    }

    // Keeps the new value, re-enables the switch and shows the server's message, which may be a
    // success text for either the delete or the confirm.
    private fun showSuccess(newWidgetState: WidgetState, message: String) {
        analyticsInteractor.reportPermissionStateResult(
            newWidgetState,
            AppAnalyticsReporter.Me2mePullDebitPermissionStateResultResult.OK
        )
        setState(
            getState().copy(
                widgetState = newWidgetState,
                widgetSubState = WidgetSubState.ENABLED
            )
        )
        emitSideEffect(
            Me2MeDebitResultViewModel.SnackBarSideEffect(Text.constant(message))
        )
    }

    // Each state from the result flow replaces the whole state, including widget fields, and its
    // analyticsTag is reported, so a flow with several emissions reports once per emission.
    private inner class StateCollector : FlowCollector<Me2MeDebitResultState> {
        override suspend fun emit(state: Me2MeDebitResultState) {
            setState(state)
            analyticsInteractor.reportResultStatus(getState().analyticsTag)
        }
    }
}

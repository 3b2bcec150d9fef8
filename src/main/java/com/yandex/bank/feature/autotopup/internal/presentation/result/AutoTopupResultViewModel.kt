/*
 * Turns a saved auto top-up's outcome into a result screen. Polling params start as Pending and
 * launch one status request through the interactor in viewModelScope; any other params start as
 * Success with no request. The answer moves the state to Success, Timeout or Failed. A pure
 * mapping then turns the state and params into the image, title, description, buttons and progress
 * icon. Both buttons just leave the screen.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.result

import androidx.lifecycle.viewModelScope
import autotopupresult.AutoTopupResultViewState
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.autotopup.internal.domain.AutoTopupSetupInteractor
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupRequestStatusPollingOption
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import entities.AutoTopupRequestResult
import images.ImageModel
import kotlinx.coroutines.launch
import logging.reportError
import navigation.Router
import requests.AutoTopupRequestEntity
import results.BanksResult
import ru.yandex.mobile.gasstations.R

/**
 * The result of a saved auto top-up: with [AutoTopupResultParams.Polling] its request is asked about until the server
 * settles it (a new auto top-up waits longer), then shown as done, refused (the server's why) or unknown (timed out).
 */
internal class AutoTopupResultViewModel(
    private val params: AutoTopupResultParams,
    val router: Router,
    interactorFactory: AutoTopupSetupInteractor.Factory,
    private val pollingOption: AutoTopupRequestStatusPollingOption,
) : BaseViewModel<AutoTopupResultViewState, AutoTopupResultViewModel.State>(
    { if (params is AutoTopupResultParams.Polling) State.Pending else State.Success },
    { it.toViewState(params) }
) {

    fun interface Factory {
        fun create(params: AutoTopupResultParams): AutoTopupResultViewModel
    }

    // Pending lasts only while the single status request runs; the other states are final, since
    // nothing sets the state again after it.
    sealed interface State {
        object Pending : State
        object Success : State
        /**
         * [message] is the server's reason, or null when the call itself failed or the server gave
         * none.
         */
        data class Failed(val message: String?) : State
        object Timeout : State
    }

    private val interactor = interactorFactory.create(viewModelScope)

    init {
        if (params is AutoTopupResultParams.Polling) {
            viewModelScope.launch {
                // Any Success value other than AutoTopupRequestResult.Success, Pending included,
                // shows as Timeout; a server Failure becomes Failed with its message.
                interactor.getAutoTopupRequestStatus(AutoTopupRequestEntity(params.requestId, null), pollingOption)
                    .onSuccess { result ->
                        setState(
                            when (result) {
                                is BanksResult.Success -> if (result.value is AutoTopupRequestResult.Success) State.Success else State.Timeout
                                is BanksResult.Failure -> State.Failed(result.message)
                            }
                        )
                    }.onFailure {
                        reportError("[auto_topup] request status was not loaded", it)
                        // A SimplePoller.TimeoutException shows as Timeout; any other error shows
                        // as Failed with no message, so only the generic failed title appears.
                        setState(if (it is SimplePoller.TimeoutException) State.Timeout else State.Failed(null))
                    }
            }
        }
    }

    /** The screen is left for the one that opened the setup. */
    fun onPrimaryButtonClicked() = router.exit()

    // Leaves the screen the same way as the primary button.
    fun onSecondaryButtonClicked() = router.exit()

    private companion object {
        // Reads only the state and the params, so it can run again on every state change.
        fun State.toViewState(params: AutoTopupResultParams): AutoTopupResultViewState {
            // The primary label for Polling params once the state has settled.
            val done = BankButtonView.Params.Text(Text.Resource(R.string.bank_sdk_auto_topup_result_done))
            // Non-null only for NoPolling params, whose own button texts replace the default.
            val noPolling = params as? AutoTopupResultParams.NoPolling
            // The image is the params' light URL passed through MapToViewStateLambda, or the bank
            // placeholder when there is no URL.
            return AutoTopupResultViewState(
                image = params.imageUrl?.lightUrl?.let(MapToViewStateLambda) ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
                title = when (this) {
                    State.Pending -> Text.Resource(R.string.bank_sdk_auto_topup_result_pending)
                    // Success shows the title from the params, so a NoPolling screen reads as its
                    // opener set it.
                    State.Success -> Text.Constant(params.title)
                    is State.Failed -> Text.Resource(R.string.bank_sdk_auto_topup_result_failed)
                    State.Timeout -> Text.Resource(R.string.bank_sdk_auto_topup_result_timeout)
                },
                description = when (this) {
                    // Only Success and Failed get a description, and each gets one only when there
                    // is text to show.
                    State.Success -> params.description?.let { Text.Constant(it) }
                    is State.Failed -> message?.let { Text.Constant(it) }
                    else -> null
                },
                primaryButton = when {
                    // Pending never has a button: the primary is null here, and the secondary
                    // exists only for NoPolling, which never starts as Pending.
                    this == State.Pending -> null
                    noPolling != null -> BankButtonView.Params.Text(noPolling.primaryButton.text)
                    else -> done
                },
                secondaryButton = noPolling?.secondaryButton?.let { BankButtonView.Params.Text(it.text) },
                progress = when (this) {
                    // Progress spins only while Pending; each settled state shows its own status
                    // icon.
                    State.Pending -> OperationProgressView.Model.Progress
                    State.Success -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.SUCCESS)
                    is State.Failed -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.ERROR)
                    State.Timeout -> OperationProgressView.Model.Status(OperationProgressView.StatusIcon.TIMEOUT)
                },
            )
        }
    }
}

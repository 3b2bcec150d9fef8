/*
 * Drives a screen that shows one SBP account and lets the user unbind it, as a chain of states:
 * Loading, then Content or Error, then UnbindConfirmation, then Unbinding. The base class starts
 * in Loading and uses the mapper to turn each state into the view state the screen draws. A
 * repository call loads the data. A registered deeplink handler opens the confirmation step, and
 * unbindAccount() sends the unbind request. Unbind results reach the screen as one-off side
 * effects: a notification and a close request. Each request keeps its Job so that a repeat call
 * cancels the earlier one.
 */
package com.yandex.bank.feature.main.internal.screens.sbpAccount

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.deeplink.api.actions.SbpAccountUnbind
import com.yandex.bank.feature.main.api.SbpAccountInfoScreenParams
import com.yandex.bank.feature.main.internal.data.network.SbpAccountRepository
import deeplinks.DeeplinkHandler
import deeplinks.DeeplinkResult
import deeplinks.LocalDeeplinkResolver
import entitystatus.EntityWithStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.BankLogger
import navigation.Router as BankRouter
import screenmapper.SbpAccountInfoViewStateMapper
import screenstate.SbpAccountInfoState
import screenstate.SbpAccountInfoViewState
import com.yandex.bank.core.mvp.SideEffect

internal class SbpAccountInfoViewModel(
    val screenParams: SbpAccountInfoScreenParams,
    val sbpAccountRepository: SbpAccountRepository,
    val localDeeplinkResolver: LocalDeeplinkResolver,
    val router: BankRouter
) :

    BaseViewModel<SbpAccountInfoViewState, SbpAccountInfoState>(
        { SbpAccountInfoState.Loading },
        SbpAccountInfoViewStateMapper()
    ) {

    // Handle to the running load, so that a reload or close() can cancel it.
    var loadJob: Job? = null
    // Handle to the running unbind, so that a second unbindAccount() call cancels the first
    // request.
    var unbindJob: Job? = null

    init {
        // Loading starts as soon as the view model is created.
        loadSbpAccountInfoScreen()
        // The unbind deeplink switches the loaded screen to the unbind confirmation
        localDeeplinkResolver.addHandler(object : DeeplinkHandler {
            override fun handle(deeplink: BaseDeeplinkAction): DeeplinkResult {
                return when (deeplink) {
                    is SbpAccountUnbind -> {
                        updateState {
                            // Only Content carries the unbindState that the confirmation needs. In
                            // Loading or Error the mismatch is logged and the state is kept.
                            if (this is SbpAccountInfoState.Content) {
                                SbpAccountInfoState.UnbindConfirmation(unbindState)
                            } else {
                                BankLogger.error("Incorrect screen order", additionalInfo = "in init block")
                                this
                            }
                        }
                        // Handled is returned for every SbpAccountUnbind, even when the state did
                        // not change.
                        DeeplinkResult.Handled(emptyList(), null)
                    }

                    else -> DeeplinkResult.NotHandled
                }
            }
        })
    }

    // Public, so the screen can retry from Error. It resets to Loading, cancels any running load
    // and requests the account by screenParams.sbpAccountId.
    fun loadSbpAccountInfoScreen() {
        updateState { SbpAccountInfoState.Loading }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            sbpAccountRepository.loadSbpAccountInfo(screenParams.sbpAccountId)
                .onSuccess { entityWithStatus ->
                    updateState {
                        // A successful call can still carry a server-side Failure, which is shown
                        // with its own title and description. A thrown error goes to onFailure and
                        // shows the default Error.
                        when (entityWithStatus) {
                            is EntityWithStatus.Success -> SbpAccountInfoState.Content(
                                screenState = entityWithStatus.data.screenState,
                                unbindState = entityWithStatus.data.unbindState,
                            )

                            is EntityWithStatus.Failure -> SbpAccountInfoState.Error(
                                entityWithStatus.title,
                                entityWithStatus.description
                            )
                        }
                    }
                }
                .onFailure { error ->
                    BankLogger.error("Failed to load sbp account info screen", error)
                    updateState { SbpAccountInfoState.Error() }
                }
        }
    }

    fun unbindAccount() {
        updateState {
            // Unbinding keeps unbindState, so the result notifications stay at hand. From any
            // other state the mismatch is logged and the state is kept, and the request below is
            // still sent.
            if (this is SbpAccountInfoState.UnbindConfirmation) {
                SbpAccountInfoState.Unbinding(unbindState)
            } else {
                BankLogger.error("Incorrect screen order", additionalInfo = "in unbindAccount()")
                this
            }
        }
        unbindJob?.cancel()
        unbindJob = viewModelScope.launch {
            sbpAccountRepository.unbind(screenParams.sbpAccountId)
                .onSuccess { entityWithStatus ->
                    updateState {
                        when (entityWithStatus) {
                            is EntityWithStatus.Success -> if (this is SbpAccountInfoState.Unbinding) {
                                val notification = unbindState.successNotification
                                emitSideEffect(
                                    SbpAccountInfoSideEffect.ShowNotification(notification.title, notification.subtitle)
                                )
                                // After the success notification, the screen is asked to close
                                // with an empty Bundle. The state itself stays Unbinding.
                                emitSideEffect(SbpAccountInfoSideEffect.CloseScreen(Bundle()))
                                this
                            } else {
                                BankLogger.error(
                                    "Incorrect screen order",
                                    additionalInfo = "in unbindAccount() success block"
                                )
                                SbpAccountInfoState.Error()
                            }

                            is EntityWithStatus.Failure -> if (this is SbpAccountInfoState.Unbinding) {
                                val notification = unbindState.failureNotification
                                emitSideEffect(
                                    SbpAccountInfoSideEffect.ShowNotification(notification.title, notification.subtitle)
                                )
                                // On a server-side Failure only the failure notification is shown,
                                // and the state stays Unbinding.
                                this
                            } else {
                                BankLogger.error(
                                    "Incorrect screen order",
                                    additionalInfo = "in unbindAccount() failed block"
                                )
                                SbpAccountInfoState.Error()
                            }
                        }
                    }
                }
                .onFailure { error ->
                    BankLogger.error("Failed to unbind sbp account", error)
                    // A thrown error replaces the screen with the default Error and drops
                    // unbindState.
                    updateState { SbpAccountInfoState.Error() }
                }
        }
    }

    // Cancels a pending load before the router leaves the screen.
    fun close() {
        loadJob?.cancel()
        router.exit()
    }

    // One-off events emitted to the screen instead of being held in state.
    sealed interface SbpAccountInfoSideEffect : SideEffect {
        class ShowNotification(
            val title: Text,
            val subtitle: Text
        ) : SbpAccountInfoSideEffect

        /**
         * result may be null, though this view model always passes an empty Bundle.
         */
        class CloseScreen(
            val result: Bundle?
        ) : SbpAccountInfoSideEffect
    }

    // Builds one view model per screen, with the account id from screenParams given at creation.
    interface Factory {
        fun create(screenParams: SbpAccountInfoScreenParams): SbpAccountInfoViewModel
    }
}

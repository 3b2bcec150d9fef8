/*
 * Drives the status screen shown while a bank registration or product-opening application is
 * processed. On creation it either submits a product-opening request first or goes straight to
 * polling, depending on the screen params. Both polling paths feed a status flow into one shared
 * collector. That collector keeps only final results, turns failures into error states, and
 * reports the scenario outcome to the result receiver. Successes navigate away. Every state change
 * goes through BaseViewModel's setState, starting from Progress.Idle.
 */
package com.yandex.bank.sdk.screens.registration.applicationstatus.presentation

import adjustevents.AdjustEventsSender
import android.annotation.SuppressLint
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.api.pro.entities.RegistrationType
import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.navigation.ScenarioResultReceiver
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.screens.registration.domain.interactors.ApplicationsInteractor
import deeplinks.DeeplinkResolver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import logging.Logger
import pendingdeeplink.PendingDeeplinkContainer
import polling.PollingResult
import polling.isFinal
import registrationstate.RegistrationApplicationStatusState
import registrationstate.RegistrationApplicationStatusViewState
import navigation.Router
import navigation.finish
import com.yandex.bank.sdk.screens.initial.StartScreenFactory
import ru.yandex.mobile.gasstations.R
import webview.WebViewFeature
import webview.defaultGoBack

@SuppressLint("StaticFieldLeak")
internal class RegistrationApplicationStatusViewModel(
    private val screenParams: RegistrationApplicationStatusScreenParams,
    private val applicationsInteractor: ApplicationsInteractor,
    private val remoteConfig: RemoteConfig,
    private val router: Router,
    private val reporter: AppAnalyticsReporter,
    private val webViewFeature: WebViewFeature,
    private val scenarioResultReceiver: ScenarioResultReceiver,
    registrationApplicationStatusStateMapper: RegistrationApplicationStatusStateMapper,
    private val pendingDeeplinkContainer: PendingDeeplinkContainer,
    private val deeplinkResolver: DeeplinkResolver,
    private val adjustEventsSender: AdjustEventsSender,
    private val startScreenFactory: StartScreenFactory
) : BaseViewModel<
    RegistrationApplicationStatusViewState,
    RegistrationApplicationStatusState
    >(
    initialStateProvider = { RegistrationApplicationStatusState.Progress.Idle },
    viewStateMapper = registrationApplicationStatusStateMapper
) {
    // Assisted-style factory: the screen params are supplied at creation, while every other
    // dependency is injected.
    interface Factory {
        fun create(
            params: RegistrationApplicationStatusScreenParams
        ): RegistrationApplicationStatusViewModel
    }

    init {
        // Work is launched in viewModelScope, so any ongoing polling is cancelled together with
        // the view model.
        viewModelScope.launch {
            // OpenProduct first creates an application and then polls it; StatusPolling already
            // has an application id and only polls.
            when (screenParams) {
                is RegistrationApplicationStatusScreenParams.OpenProduct -> {
                    openProduct(
                        product = screenParams.toProduct(),
                        extras = screenParams.extras
                    )
                }

                is RegistrationApplicationStatusScreenParams.StatusPolling -> {
                    // The branch is chosen by the ongoing operation type, which selects both the
                    // polling endpoint and the timeout used.
                    when (screenParams.type) {
                        RegistrationType.OngoingOperation.REGISTRATION -> {
                            pollRegistrationStatus(
                                applicationId = screenParams.applicationId
                            )
                        }

                        RegistrationType.OngoingOperation.PRODUCT_OPENING -> {
                            pollProductOpeningStatus(
                                applicationId = screenParams.applicationId
                            )
                        }
                    }
                }
            }
        }
    }

    // Shows Loading while the request runs. A successful result continues into product-opening
    // polling with the id of the returned application. A failure is logged and ends in
    // OpenProductError, carrying the product and extras so the screen can retry with the same
    // input.
    private suspend fun openProduct(
        product: Product,
        extras: Map<String, String>
    ) {
        setState(RegistrationApplicationStatusState.Progress.Loading)

        // The result is a Result-style value, so neither branch throws out of this suspend call.
        applicationsInteractor.openProduct(
            product = product,
            additionalParams = extras,
            idempotencyTokenProvider = this
        ).fold(
            onSuccess = { applicationEntity ->
                pollProductOpeningStatus(applicationId = applicationEntity.id)
            },
            onFailure = { throwable ->
                Logger.error(
                    message = "Exception while openProduct() in RegistrationApplicationStatusViewModel",
                    throwable = throwable
                )
                setState(
                    RegistrationApplicationStatusState.Error.OpenProductError(
                        product = product,
                        error = throwable,
                        errorSupportUrl = getErrorSupportUrl(failed = null),
                        extras = extras
                    )
                )
            }
        )
    }

    // Polls with the new-user registration timeout from remote config. On success, the screen
    // either closes or restarts the flow from the start screen; failures become a
    // RegistrationFailed screen carrying the server's title, message, themes and buttons.
    private suspend fun pollRegistrationStatus(applicationId: String) {
        // Resets any earlier state before the flow begins emitting.
        setState(RegistrationApplicationStatusState.Progress.Idle)

        // The same config is passed both to the poller and to pollStatus, so the poller and the
        // final-state filter agree on which results count as final.
        val pollerConfig = PollerConfig.INITIAL_PRESENTER_CONFIG
        val timeout = SimplePoller.PollerTimeout.Limited(
            timeoutMillis = remoteConfig.pollingConfigs
                .registrationStatusNewUserTimeoutMs
        )
        val registrationStatusFlow =
            applicationsInteractor.startRegistrationStatusPolling(
                applicationId = applicationId,
                pollerConfig = pollerConfig,
                pollerTimeout = timeout
            )

        pollStatus(
            statusFlow = registrationStatusFlow,
            pollerConfig = pollerConfig,
            applicationId = applicationId,
            onSuccess = { pollingState: PollingResult.Success<ApplicationStatusEntity> ->
                scenarioResultReceiver.onRegistrationResult(
                    ScenarioResultReceiver.RegistrationResult.SUCCESS,
                    applicationId
                )
                adjustEventsSender.send("registration.result.ok")
                if (screenParams.shouldCloseOnFinish()) {
                    // Exit is used here, whereas the product-opening path uses finish.
                    router.exit()
                } else {
                    // A deeplink from the final status, if present, is stored in the shared
                    // container before the navigation stack is replaced.
                    pollingState.value?.deeplink?.let {
                        pendingDeeplinkContainer.deeplink = it
                    }
                    // Replacing the root chain clears the back stack, so the user cannot return to
                    // this status screen.
                    router.newRootChain(startScreenFactory.createStartScreen())
                }
            },
            onFailed = { pollingState: PollingResult.Failed ->
                setState(
                    RegistrationApplicationStatusState.Error.Screen.RegistrationFailed(
                        title = pollingState.title,
                        message = pollingState.message,
                        applicationId = applicationId,
                        product = screenParams.toProduct(),
                        errorSupportUrl = getErrorSupportUrl(pollingState),
                        error = Throwable("Polling state is FAILED (Polling.Registration)"),
                        themes = pollingState.themes,
                        buttons = pollingState.buttons
                    )
                )
                scenarioResultReceiver.onRegistrationResult(
                    ScenarioResultReceiver.RegistrationResult.FAIL,
                    applicationId
                )
            },
            onResult = { pollingState ->
                when (pollingState) {
                    is PollingResult.Success<*> -> {
                        reporter.reportRegistrationResult(
                            result = AppAnalyticsReporter.RegistrationResultResult.OK,
                            error = null,
                            applicationId = applicationId
                        )
                    }

                    is PollingResult.Failed -> {
                        reporter.reportRegistrationResult(
                            result = AppAnalyticsReporter.RegistrationResultResult.ERROR,
                            error = "${pollingState.title} ${pollingState.message}",
                            applicationId = applicationId
                        )
                    }

                    else -> Unit
                }
            }
        )
    }

    // Polls a product application with its own timeout from remote config. Unlike registration, a
    // success neither sends an Adjust event nor stores a deeplink, and its onResult reports
    // nothing.
    private suspend fun pollProductOpeningStatus(applicationId: String) {
        // When this is reached from openProduct, it replaces the Loading state set there.
        setState(RegistrationApplicationStatusState.Progress.Idle)

        val pollerConfig = PollerConfig.INITIAL_PRESENTER_CONFIG
        val timeout = SimplePoller.PollerTimeout.Limited(
            timeoutMillis = remoteConfig.pollingConfigs.registrationStatusOpenProductTimeoutMs
        )
        val openProductStatusFlow =
            applicationsInteractor.startProductOpeningPolling(
                productApplicationId = applicationId,
                pollerConfig = pollerConfig,
                pollerTimeout = timeout
            )

        pollStatus(
            statusFlow = openProductStatusFlow,
            pollerConfig = pollerConfig,
            applicationId = applicationId,
            onSuccess = {
                scenarioResultReceiver.onRegistrationResult(
                    ScenarioResultReceiver.RegistrationResult.SUCCESS,
                    applicationId
                )
                if (screenParams.shouldCloseOnFinish()) {
                    router.finish()
                } else {
                    router.newRootChain(startScreenFactory.createStartScreen())
                }
            },
            onFailed = { pollingState: PollingResult.Failed ->
                setState(
                    RegistrationApplicationStatusState.Error.Screen.ProductOpeningFailed(
                        title = pollingState.title,
                        message = pollingState.message,
                        applicationId = applicationId,
                        product = screenParams.toProduct(),
                        errorSupportUrl = getErrorSupportUrl(pollingState),
                        error = Throwable("Polling state is FAILED (Polling.ProductOpening)")
                    )
                )
                scenarioResultReceiver.onRegistrationResult(
                    ScenarioResultReceiver.RegistrationResult.FAIL,
                    applicationId
                )
            },
            onResult = { }
        )
    }

    // Uses the failed result's support URL only when it is non-null and non-empty. For example, an
    // empty string or a null failed result both fall back to the bank support webview hint URL
    // from remote config.
    private fun getErrorSupportUrl(failed: PollingResult.Failed?): String {
        return failed?.errorSupportUrl?.takeIf { it.isNotEmpty() }
            ?: remoteConfig.bankSupportConfig.webviewHintUrl
    }

    // Opens a deeplink from the screen in a transparent wrapper; the back action is built by the
    // webview feature's default handler for that same link.
    fun openDeeplink(deeplink: String) {
        deeplinkResolver.resolve(
            deeplink = deeplink,
            shouldWrapInTransparentScreen = true,
            goBack = defaultGoBack(webViewFeature, deeplink)
        )
    }

    // Only final polling states reach the callbacks.
    private suspend fun <T> pollStatus(
        statusFlow: Flow<PollingResult<T>>,
        pollerConfig: PollerConfig,
        applicationId: String,
        onSuccess: (PollingResult.Success<T>) -> Unit,
        onFailed: (PollingResult.Failed) -> Unit,
        onResult: (PollingResult<T>) -> Unit
    ) {
        // Only results that isFinal accepts under the same pollerConfig reach the when below, so
        // intermediate states never touch the screen. Cancelled, Idle, Processing and Timeout change no state
        // and report no scenario result, but still reach onResult.
        statusFlow
            .filter { pollingResult: PollingResult<T> ->
                isFinal(pollingResult, pollerConfig)
            }
            .collect { pollingResult: PollingResult<T> ->
                when (pollingResult) {
                    is PollingResult.Success -> onSuccess(pollingResult)
                    is PollingResult.Failed -> onFailed(pollingResult)
                    is PollingResult.Error -> {
                        // An Error result has no server-provided text, so generic resource strings
                        // and the fallback support URL are used.
                        setState(
                            RegistrationApplicationStatusState.Error.Screen.Generic(
                                title = Text.Resource(R.string.bank_sdk_common_default_error),
                                message = Text.Resource(R.string.bank_sdk_common_error_view_message),
                                applicationId = applicationId,
                                product = screenParams.toProduct(),
                                errorSupportUrl = getErrorSupportUrl(failed = null)
                            )
                        )
                        // Error is reported to the scenario receiver as FAIL, just like Failed.
                        scenarioResultReceiver.onRegistrationResult(
                            ScenarioResultReceiver.RegistrationResult.FAIL,
                            applicationId
                        )
                    }

                    is PollingResult.Cancelled -> Unit
                    // Idle is matched by equality rather than by type, since it is a single
                    // object.
                    PollingResult.Idle -> Unit
                    is PollingResult.Processing -> Unit
                    is PollingResult.Timeout -> Unit
                }
                // Runs for every collected result after its branch, so callers see the result only
                // once navigation or the error state has already been applied.
                onResult(pollingResult)
            }
    }
}

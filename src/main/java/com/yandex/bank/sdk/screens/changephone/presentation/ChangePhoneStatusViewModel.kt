/*
 * Drives the status screen for a phone-change application. On creation it polls the application's
 * status and turns each polling result into screen state: in progress, finished info or error. The
 * close and action buttons report the outcome to the scenario result receiver. They then either
 * reset the stack to the initial screen or go back, as the screen params choose. Polling runs in
 * viewModelScope, so it stops when the view model is cleared.
 */
package com.yandex.bank.sdk.screens.changephone.presentation

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import deeplinks.DeeplinkResolver
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.navigation.ScenarioResultReceiver
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.screens.registration.RegistrationFeature
import com.yandex.bank.sdk.screens.menu.presentation.MenuViewModel
import com.yandex.bank.sdk.screens.registration.domain.interactors.ApplicationsInteractor
import kotlinx.coroutines.launch
import navigation.Router
import polling.PollingResult
import ru.yandex.mobile.gasstations.R
import webview.WebViewFeature
import authlanding.AuthLandingFeature

/**
 * A Context is held as a field, which Android lint flags in a ViewModel; the annotation silences
 * that check.
 */
@SuppressLint("StaticFieldLeak")
internal class ChangePhoneStatusViewModel(
    mapper: ChangePhoneStatusViewStateMapper,
    private val params: ChangePhoneStatusScreenParams,
    private val applicationsInteractor: ApplicationsInteractor,
    private val remoteConfig: RemoteConfig,
    val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
    private val webViewFeature: WebViewFeature,
    private val registrationFeature: RegistrationFeature,
    private val scenarioResultReceiver: ScenarioResultReceiver,
    private val analyticsInteractor: ChangePhoneAnalyticsInteractor,
    private val context: Context,
    val authManager: MenuViewModel.AuthManager,
    private val authLandingFeature: AuthLandingFeature,
    val screenFactory: MenuViewModel.Screens
) : BaseViewModel<ChangePhoneStatusViewState, ChangePhoneStatusState>(
    { ChangePhoneStatusState.Status.InProgress() },
    mapper
) {

    init {
        // Polling is tied to viewModelScope, so leaving the screen cancels the collection and no
        // state updates arrive after clearing.
        viewModelScope.launch {
            pollChangePhoneStatus(params.applicationId)
        }
    }

    // Closing reports FAIL whatever the current state is, even after a successful change, and
    // unlike the action button it sends no analytics.
    fun onCloseClick() {
        scenarioResultReceiver.onChangePhoneResult(ScenarioResultReceiver.ChangePhoneResult.FAIL)
        if (params.forceNavigateToInitialViewModelOnResult) {
            // Replacing the stack with one screen drops every screen above the initial one, so
            // back cannot return here.
            router.replaceScreens(listOf(screenFactory.initialScreen()))
        } else {
            router.back()
        }
    }

    /**
     * The screen's button: a finished change (Info) reports SUCCESS, anything else FAIL, and the screen closes as
     * [onCloseClick] does.
     */
    fun onActionButtonClick() {
        val changed = getState() is ChangePhoneStatusState.Info
        scenarioResultReceiver.onChangePhoneResult(
            if (changed) ScenarioResultReceiver.ChangePhoneResult.SUCCESS else ScenarioResultReceiver.ChangePhoneResult.FAIL
        )
        // The same success flag drives both the scenario result and the analytics report, so the
        // two cannot disagree.
        analyticsInteractor.reportResult(changed)
        if (params.forceNavigateToInitialViewModelOnResult) {
            router.replaceScreens(listOf(screenFactory.initialScreen()))
        } else {
            router.back()
        }
    }

    // Falls back to the remote-config text, then to the bundled default text, when no message is given.
    private fun errorMessage(message: String?): String {
        // An empty message counts as missing, so the fallback chain is used for both null and
        // empty input.
        message?.takeIf { it.isNotEmpty() }?.let { return it }
        val texts = ChangePhoneTexts(remoteConfig)
        val changePhoneFailed = texts.remoteTexts.changePhoneFailed
        // The remote text wins unless it is empty, in which case the bundled default is used.
        return if (changePhoneFailed.isEmpty()) texts.defaultTexts.changePhoneFailed else changePhoneFailed
    }

    private suspend fun pollChangePhoneStatus(applicationId: String) {
        // Resets to the plain in-progress state, with no title or description, before the first
        // result arrives.
        updateState { ChangePhoneStatusState.Status.InProgress() }

        // The first request fires at once (NoDelay); the status is asked again every configured
        // millisecond interval, and polling stops once the configured millisecond timeout passes.
        val pollingConfigs = remoteConfig.pollingConfigs
        applicationsInteractor.startChangePhonePolling(
            applicationId,
            PollerConfig(
                pollingConfigs.changePhoneAppealHandlingIntervalMs.toLong(),
                pollingConfigs.changePhoneAppealHandlingTimeoutMs / pollingConfigs.changePhoneAppealHandlingIntervalMs
            ),
            SimplePoller.PollDelay.NoDelay
        ).collect { pollingState ->
            when (pollingState) {
                is PollingResult.Success -> updateState {
                    // A success with a null value still shows the info state, with empty title and
                    // description.
                    ChangePhoneStatusState.Info(
                        pollingState.value?.title ?: Text.Empty.EMPTY,
                        pollingState.value?.description ?: Text.Empty.EMPTY,
                    )
                }
                is PollingResult.Failed -> updateState {
                    // Title and message come from the poll result; the third value is the fallback
                    // text from the remote config or the default.
                    ChangePhoneStatusState.Error(
                        pollingState.title,
                        pollingState.message,
                        errorMessage(null),
                    )
                }
                is PollingResult.Processing -> updateState {
                    ChangePhoneStatusState.Status.InProgress(
                        pollingState.title,
                        pollingState.description,
                    )
                }
                else -> updateState {
                    // Any other polling result shows the generic error texts from resources, with
                    // the same fallback text.
                    ChangePhoneStatusState.Error(
                        Text.Resource(R.string.bank_sdk_common_default_error),
                        Text.Resource(R.string.bank_sdk_common_error_view_message),
                        errorMessage(null),
                    )
                }
            }
        }
    }

    fun interface Factory {
        fun create(params: ChangePhoneStatusScreenParams): ChangePhoneStatusViewModel
    }

    // Only one side effect is declared, and this class never emits it.
    sealed interface ChangePhoneStatusSideEffect : com.yandex.bank.core.mvp.SideEffect {
        object Default : ChangePhoneStatusSideEffect
    }
}

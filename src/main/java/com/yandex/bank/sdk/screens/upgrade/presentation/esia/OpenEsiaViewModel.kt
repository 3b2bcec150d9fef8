/*
 * Opens ESIA authorization in a browser tab. retry emits a LaunchCustomTabs side effect, either
 * for the preset start URI or for a URL fetched from the interactor, and then reports the browser
 * opening to analytics. When the fetch fails, the error is logged and kept in the state's
 * exception field. Each retry cancels the previous fetch job, so only one fetch runs at a time.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.esia

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.sdk.navigation.ScenarioResultReceiver
import com.yandex.bank.sdk.screens.upgrade.domain.EsiaInteractor
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import deeplinks.DeeplinkResolver
import com.yandex.bank.core.mvp.SideEffect
import errorreporting.ErrorLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import mapping.OpenEsiaViewStateMapper
import navigation.Router
import webview.WebViewFeature

internal class OpenEsiaViewModel @AssistedInject constructor(
    @Assisted private val params: OpenEsiaParams,
    private val openEsiaInteractor: EsiaInteractor,
    private val webViewFeature: WebViewFeature,
    private val router: Router,
    private val appAnalyticsReporter: AppAnalyticsReporter,
    private val deeplinkResolver: DeeplinkResolver,
    private val scenarioResultReceiver: ScenarioResultReceiver,
) : BaseViewModel<OpenEsiaViewState, OpenEsiaState>(::OpenEsiaState, OpenEsiaViewStateMapper) {

    /**
     * Holds the pending URL fetch so that a repeated retry can cancel it; it is not touched when a
     * start URI is given.
     */
    private var retryJob: Job? = null

    @AssistedFactory
    interface Factory {
        fun create(params: OpenEsiaParams): OpenEsiaViewModel
    }

    fun retry() {
        // With a preset URI the analytics event gets that URI, whereas a fetched URL reports its
        // session id instead.
        if (params.startUri != null) {
            val uri = Uri.parse(params.startUri)
            emitSideEffect(LaunchCustomTabs(uri))
            appAnalyticsReporter.reportEsiaOpenBrowser(params.startUri)
        } else {
            // No start uri given: request the authorization url first
            retryJob?.cancel()
            // Launched in viewModelScope, so the fetch is also cancelled when the view model is
            // cleared.
            retryJob = viewModelScope.launch {
                openEsiaInteractor.getAuthorizationUrl().onSuccess {
                    val uri = Uri.parse(it.url)
                    emitSideEffect(LaunchCustomTabs(uri))
                    appAnalyticsReporter.reportEsiaOpenBrowser(it.sessionId)
                }.onFailure { e ->
                    Logger.error("Failed to create authorization url for esia", e)
                    ErrorLogger.e(e, "Failed to create authorization url for esia")
                    // copy keeps the other state fields and only records the exception, which
                    // reaches the view through the mapper given to BaseViewModel.
                    state = state.copy(exception = e)
                }
            }
        }
    }

    data class LaunchCustomTabs(val url: Uri) : SideEffect

    /**
     * Pairs each action with the string value it is known by.
     */
    enum class BrowserResultAction(val value: String) {
        SIMPLIFY_IDENTIFICATION("open_simplified_identification_form"),
        OPEN_SUPPORT("support_chat"),
        KYC_ADDRESS("open_kyc_eds_address"),
        DEEPLINK("deeplink"),
        NONE("none");

        internal companion object
    }
}

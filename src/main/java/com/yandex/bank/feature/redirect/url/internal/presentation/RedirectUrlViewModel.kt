/*
 * Decides how to open params.uri as soon as the view model is created. For YANDEX auth it asks
 * AuthorizationUrlProvider for an authorized URL within a timeout taken from remote config, and on
 * success it emits LaunchCustomTabs. A failure or timeout sends control to openDeeplink. Any other
 * auth value opens the raw uri directly. The screen state stays at the initial state, so the only
 * output is side effects and closing the screen through the router.
 */
package com.yandex.bank.feature.redirect.url.internal.presentation

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.deeplink.api.DeeplinkNavigation
import com.yandex.bank.feature.redirect.url.api.RedirectUrlAuth
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import deeplinks.DeeplinkResolver
import redirecturl.AuthorizationUrlProvider
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.core.mvp.SideEffect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger
import navigation.Router
import ru.yandex.mobile.gasstations.R
import state.RedirectUrlInitialState
import state.RedirectUrlViewState
import state.RedirectUrlViewStateMapper

internal class RedirectUrlViewModel @AssistedInject constructor(
    @Assisted private val params: RedirectUrlParams,
    private val authorizationProvider: AuthorizationUrlProvider,
    private val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
    private val remoteConfig: RemoteConfig
) : BaseViewModel<RedirectUrlViewState, RedirectUrlInitialState>(
    { RedirectUrlInitialState }, RedirectUrlViewStateMapper
) {

    init {
        when (params.auth) {
            RedirectUrlAuth.YANDEX -> {
                viewModelScope.launch {
                    // withTimeoutOrNull yields null only when the time runs out, because the block
                    // ends in a non-null Result. The elvis then handles a timeout the same way as
                    // a failed request.
                    withTimeoutOrNull(remoteConfig.authorizationTimeout()) {
                        authorizationProvider.getAuthorizationUrl(params.uri)
                            .onFailure {
                                Logger.error(
                                    "Fail to load AuthorizationUrl on the" +
                                            "RedirectUrlScreen", it, params.uri
                                )
                                openDeeplink()
                            }
                            .onSuccess {
                                emitSideEffect(Effect.LaunchCustomTabs(it))
                            }
                    } ?: openDeeplink()
                }
            }
            else -> {
                // A non-YANDEX launch is reported as noteworthy, but the plain uri is still opened
                // without authorization.
                Logger.report("RedirectUrlScreen was launched with Auth.NONE param", info = params.uri)
                emitSideEffect(Effect.LaunchCustomTabs(params.uri))
            }
        }
    }

    // Copies the fallback with Replace navigation. Only when canResolve returns false does this
    // method show the generic error snackbar and close the screen.
    private fun openDeeplink() {
        val deeplink = params.fallback?.copy(navigation = DeeplinkNavigation.Replace)
        if (!deeplinkResolver.canResolve(deeplink)) {
            emitSideEffect(Effect.Snackbar(Text.Resource(R.string.bank_sdk_common_default_error)))
            router.closeScreen()
        }
    }

    sealed interface Effect : SideEffect {
        data class LaunchCustomTabs(val uri: String) : Effect
        data class Snackbar(val text: com.yandex.bank.core.utils.text.Text) : Effect
    }

    // The factory supplies params at runtime, while the other constructor dependencies are
    // injected.
    @AssistedFactory
    interface Factory {
        fun create(
            params: RedirectUrlParams,
        ): RedirectUrlViewModel
    }
}

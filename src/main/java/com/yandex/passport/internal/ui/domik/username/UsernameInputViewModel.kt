/*
 * Drives the username step of registration by wiring four interactions to reporting and routing
 * callbacks. Each interaction shares the base view model's errors channel. On success, each
 * reports a screen success message, then hands the track and result to DomikRouter or RegRouter.
 * Account suggestions lead RegRouter to choose between registering a neo-phonish account and
 * authorizing one, and authorization can trigger an SMS request. All interactions are registered
 * with the base class in init.
 */
package com.yandex.passport.internal.ui.domik.username

import androidx.lifecycle.viewModelScope
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.AuthorizeNeoPhonishInteraction
import com.yandex.passport.internal.interaction.NeoPhonishRegisterInteraction
import com.yandex.passport.internal.interaction.PhonishInteraction
import com.yandex.passport.internal.interaction.SuggestionInteraction
import com.yandex.passport.internal.network.backend.requests.LoginSuggestionsRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UsernameInputViewModel(
    domikLoginHelper: DomikLoginHelper,
    clientChooser: ClientChooser,
    loginSuggestionsRequest: LoginSuggestionsRequest,
    domikRouter: DomikRouter,
    private val regRouter: RegRouter,
    private val statefulReporter: DomikStatefulReporter,
    private val requestSmsUseCase: RequestSmsUseCase<RegTrack>
) : BaseDomikViewModel() {
    private val registerPhonishInteraction = PhonishInteraction(domikLoginHelper, errors) { regTrack, domikResult ->
        statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.Username.successPhonishAuth)
        domikRouter.finishRegistration(regTrack, domikResult)
    }

    /**
     * The explicit type is required because the second callback refers to this property from
     * inside its own initializer.
     */
    private val authorizeNeoPhonishInteraction: AuthorizeNeoPhonishInteraction = AuthorizeNeoPhonishInteraction(
        domikLoginHelper,
        errors,
        { track, result ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.Username.successNeoPhonishAuth)
            domikRouter.finishRegistration(track, result)
        },
        { track ->
            viewModelScope.launch(Dispatchers.IO) {
                // The callbacks are positional, in this order: SMS sent, no SMS needed, error, and
                // a progress flag that is forwarded to setProgress.
                requestSmsUseCase.execute(RequestSmsUseCase.Params(
                    track,
                    null,
                    { t, result ->
                        statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.Username.smsSent)
                        // Routes with the track handed back alongside the result, not the track
                        // captured by the enclosing callback.
                        regRouter.onSmsSent(t, result)
                    },
                    // No SMS needed: authorize right away with the uid kept in the track
                    { t ->
                        authorizeNeoPhonishInteraction.authorize(t, t.selectedUid!!)
                    },
                    { e -> showError(e) },
                    { inProgress -> setProgress(inProgress) }
                ))
            }
        }
    )

    private val registerNeoPhonishInteraction = NeoPhonishRegisterInteraction(domikLoginHelper, errors) { regTrack, domikResult ->
        statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.NeoPhonishRegLegal.successNeoPhonishReg)
        domikRouter.finishRegistration(regTrack, domikResult)
    }

    /**
     * When suggestions arrive, RegRouter receives both neo-phonish paths, plus a fallback that
     * shows a "no auth methods" error.
     */
    val suggestionInteraction = SuggestionInteraction(
        clientChooser,
        loginSuggestionsRequest,
        errors
    ) { regTrack, accountSuggestions ->
        statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.Username.suggestionRequested)
        regRouter.onAccountSuggestions(
            regTrack,
            accountSuggestions,
            registerNeoPhonishInteraction,
            authorizeNeoPhonishInteraction::authorize,
            { showError(EventError("no auth methods")) },
            fromUserName = true
        )
    }

    /**
     * Runs after every property initializer above, so each interaction passed here has already
     * been built.
     */
    init {
        addInteraction(registerPhonishInteraction)
        addInteraction(authorizeNeoPhonishInteraction)
        addInteraction(registerNeoPhonishInteraction)
        addInteraction(suggestionInteraction)
    }
}

/*
 * Decides where registration goes after the SMS code is confirmed. The inherited verification flow
 * calls onPhoneConfirmed, which picks one of three paths: phonish registration, a login-suggestion
 * request built from turbo auth data, or the username input screen. Each interaction field is
 * registered with addInteraction and shares the inherited errors channel. Its success callback
 * reports a screen-success message and then routes onward through domikRouter or regRouter. The
 * suggestion callback passes the neo-phonish register and authorize interactions to regRouter, so
 * the suggestions screen can start either one.
 */
package com.yandex.passport.internal.ui.domik.sms

import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.AuthorizeNeoPhonishInteraction
import com.yandex.passport.internal.interaction.NeoPhonishRegisterInteraction
import com.yandex.passport.internal.interaction.PhonishInteraction
import com.yandex.passport.internal.interaction.SuggestionInteraction
import com.yandex.passport.internal.network.backend.requests.LoginSuggestionsRequest
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.common.BaseSmsViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase

class SmsViewModel(
    domikLoginHelper: DomikLoginHelper,
    eventReporter: EventReporter,
    clientChooser: ClientChooser,
    domikRouter: DomikRouter,
    smsCodeVerificationRequest: SmsCodeVerificationRequest,
    loginSuggestionsRequest: LoginSuggestionsRequest,
    val regRouter: RegRouter,
    val statefulReporter: DomikStatefulReporter,
    requestSmsUseCase: RequestSmsUseCase<RegTrack>
) : BaseSmsViewModel(smsCodeVerificationRequest, requestSmsUseCase) {

    /**
     * Used only for phonish tracks; its callback ends the flow by finishing registration with the
     * resulting account.
     */
    val phonishInteraction = PhonishInteraction(domikLoginHelper, errors) { regTrack: RegTrack, resultState: DomikResult ->
        eventReporter.reportMessage("onSuccessPhonishAuth:start")
        statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.SmsCode.successPhonishAuth)
        domikRouter.finishRegistration(regTrack, resultState)
        // Logged after routing returns, so a missing end message means finishRegistration did
        // not complete.
        eventReporter.reportMessage("onSuccessPhonishAuth:end")
    }.also { addInteraction(it) }

    /**
     * The second callback ignores its track and shows an error, so a request for phone
     * confirmation during this authorization is never routed to a new screen.
     */
    val neoPhonishAuthInteraction: AuthorizeNeoPhonishInteraction =
        AuthorizeNeoPhonishInteraction(domikLoginHelper, errors,
            { regTrack: RegTrack, resultState: DomikResult ->
                statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.Username.successNeoPhonishAuth)
                domikRouter.finishRegistration(regTrack, resultState)
            },
            { track ->
                showError(errorMapper.map(IllegalStateException("onPhoneConfirmationRequired in turboAuth")))
            }).also { addInteraction(it) }

    /**
     * Handed to the suggestions screen rather than started from here.
     */
    val neoPhonishRegisterInteraction =
        NeoPhonishRegisterInteraction(domikLoginHelper, errors) { regTrack: RegTrack, resultState: DomikResult ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.NeoPhonishRegLegal.successNeoPhonishReg)
            domikRouter.finishRegistration(regTrack, resultState)
        }.also { addInteraction(it) }

    /**
     * Started only from the turbo auth branch of onPhoneConfirmed.
     */
    val suggestionInteraction =
        SuggestionInteraction(clientChooser, loginSuggestionsRequest, errors) { regTrack, result ->
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.Username.suggestionRequested)
            // Offers the suggestions with both follow-up paths: registering a new neo-phonish
            // account, or authorizing through neoPhonishAuthInteraction; the lambda shows "no auth
            // methods" for the case with neither.
            regRouter.showSuggestions(
                regTrack,
                result,
                neoPhonishRegisterInteraction,
                neoPhonishAuthInteraction::authorize,
                { showError(EventError("no auth methods")) },
                false
            )
        }.also { addInteraction(it) }

    override fun onPhoneConfirmed(baseTrack: BaseTrack) {
        // The cast throws ClassCastException if the base flow passes any other track type.
        val track = baseTrack as RegTrack

        val turboAuthParams = track.properties.turboAuthParams
        // The phonish check comes first, so a phonish track is registered directly even when turbo
        // auth data is present.
        if (track.isPhonishRegistration() || track.properties.accountTypes.includes(PassportAccountType.PHONISH)) {
            phonishInteraction.register(track)
        } else if (turboAuthParams?.uid != null && turboAuthParams.login != null) {
            // Turbo auth data is present: ask for login suggestions instead of the username screen
            val newTrack = track.withTurboAuth(turboAuthParams.uid, turboAuthParams.login)
            // The turbo uid and login are copied into a new track before suggestions are
            // requested; the original track is left unchanged.
            suggestionInteraction.requestSuggestions(newTrack)
        } else {
            // Fallback when the track is not phonish and either turbo uid or login is missing, for
            // example turbo params with a uid but a null login.
            statefulReporter.reportScreenSuccess(DomikScreenSuccessMessages.SmsCode.username)
            regRouter.showUsernameInput(track, false)
        }
    }
}

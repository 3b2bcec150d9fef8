package com.yandex.passport.internal.ui.domik.password

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.SendMagicLinkInteraction
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.CaptchaRequiredException
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.AuthRouter
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.RegRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The password screen's model: checks the password on the track's backend and ends the sign-in. */
class PasswordViewModel internal constructor(
    private val domikLoginHelper: DomikLoginHelper,
    private val domikRouter: DomikRouter,
    private val authByCookieUseCase: AuthByCookieUseCase,
    clientChooser: ClientChooser,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: PassportProperties,
    private val requestSmsUseCase: RequestSmsUseCase<AuthTrack>,
    private val requestRegSmsUseCase: RequestSmsUseCase<RegTrack>,
) : BaseDomikViewModel() {

    /** The error the screen was opened with, or that a check gave. */
    val errorCodeEvent: MutableLiveData<EventError> get() = errors

    /** A magic link was asked for the track: it is mailed, and the sign-in waits for it to be opened. */
    val showMagicLinkEvent = MagicLinkRequest(addInteraction(SendMagicLinkInteraction(
        clientChooser, contextUtils, analyticsHelper, properties,
        successCallback = { track, _ -> domikRouter.showMagicLinkSent(track) },
        failureCallback = { _, e -> errors.value = errorMapper.map(e) },
    )))

    fun authorizeByPassword(track: AuthTrack) {
        progressState.value = true
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { domikLoginHelper.authorizeByPassword(track, null).getOrThrow() }
            }
            progressState.value = false
            result.fold(
                { domikRouter.finishAuth(track, it) },
                { if (it is CaptchaRequiredException) domikRouter.showCaptcha(track, it.captchaUrl, true) else errors.value = errorMapper.map(it) },
            )
        }
    }

    /** The backend sends the account's phone a sign-in code, which the SMS screen takes. */
    fun authorizeBySms(track: AuthTrack) {
        viewModelScope.launch {
            requestSmsUseCase.execute(RequestSmsUseCase.Params(
                track, null, true, { sent, result -> AuthRouter(domikRouter).openSmsConfirmation(sent, result, true) }, { }, ::showError, ::setProgress,
            ))
        }
    }

    /** Restoring a phone-only account: the backend sends its phone a code, and once it is confirmed the phone's phone-only account signs in (the phonish call). */
    fun restoreNeoPhonish(track: AuthTrack) {
        val regTrack = RegTrack.create(track.copyWithLogin(null, false), RegTrack.RegOrigin.NEOPHONISH_RESTORE_PASSWORD)
        viewModelScope.launch {
            requestRegSmsUseCase.execute(RequestSmsUseCase.Params(
                regTrack, null, { sent, result -> RegRouter(domikRouter).openPhoneConfirmation(sent, result, true) },
                { RegRouter(domikRouter).openRegistration(it, true) }, ::showError, ::setProgress,
            ))
        }
    }

    /** Signs in with a web session's [cookie] (the change-password page hands one back); its account ends the sign-in. */
    fun authorizeByCookie(track: AuthTrack, cookie: Cookie) {
        progressState.value = true
        viewModelScope.launch {
            authByCookieUseCase.execute(AuthByCookieUseCase.Params(cookie, AnalyticsFromValue.IDENTIFIER, track.trackId)).fold(
                { domikRouter.finishAuth(track, DomikResult.create(it, null, PassportLoginAction.PASSWORD)) },
                { progressState.value = false; errors.value = errorMapper.map(it) },
            )
        }
    }

    /** Hands the track the screen asks a link for to [interaction]. */
    class MagicLinkRequest(private val interaction: SendMagicLinkInteraction) {
        fun emit(track: LiteTrack) = interaction.sendMagicLink(track)
    }
}

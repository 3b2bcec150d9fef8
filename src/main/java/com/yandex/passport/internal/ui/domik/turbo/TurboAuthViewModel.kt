/*
 * A view model for a turbo sign-in screen. Its private start method passes an AuthTrack to
 * StartAuthorizationUseCase, and each callback of that use case picks the next step: sending a
 * magic link, requesting an SMS for sign-in or registration, or moving to the password,
 * lite-registration or social screen through the routers. The loading flag is fed both by the use
 * case's loadingState flow and by setLoading from the SMS requests. Every error path ends in
 * showError, which writes to the shared domikRouter screen state.
 */
package com.yandex.passport.internal.ui.domik.turbo

import androidx.lifecycle.viewModelScope
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.entities.ConfirmMethod
import com.yandex.passport.internal.interaction.SendMagicLinkInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.AuthRouter
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.RegRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class TurboAuthViewModel(
    clientChooser: ClientChooser,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: PassportProperties,
    private val statefulReporter: DomikStatefulReporter,
    private val authRouter: AuthRouter,
    private val regRouter: RegRouter,
    private val domikRouter: DomikRouter,
    private val requestSmsRegUseCase: RequestSmsUseCase<RegTrack>,
    private val requestSmsAuthUseCase: RequestSmsUseCase<AuthTrack>,
    private val startAuthorizationUseCase: StartAuthorizationUseCase
) : BaseDomikViewModel() {

    /**
     * This is assigned in init rather than inline because its success callback is a reference to
     * this view model. It is then passed to registerInteraction.
     */
    private val sendMagicLinkInteraction: SendMagicLinkInteraction

    init {
        // The flow is collected in viewModelScope, so collection stops when the view model is
        // cleared. postValue is used so that values can arrive from any thread.
        startAuthorizationUseCase.loadingState
            .onEach { loading.postValue(it) }
            .launchIn(viewModelScope)

        // The error lambda ignores its first argument and maps only the exception through
        // errorMapper.
        sendMagicLinkInteraction = SendMagicLinkInteraction(
            clientChooser,
            contextUtils,
            analyticsHelper,
            properties,
            this::onSendMagicLinkSuccess
        ) { _, exception -> showError(errorMapper.map(exception)) }
        registerInteraction(sendMagicLinkInteraction)
    }

    /**
     * The success is reported to statefulReporter before the magic-link screen opens.
     */
    private fun onSendMagicLinkSuccess(track: LiteTrack, exist: Boolean) {
        statefulReporter.reportSuccess(DomikScreenSuccessMessages.TurboAuth.magicLinkSent)
        authRouter.goToMagicLink(track, false)
    }

    /**
     * This writes loading.value directly instead of using postValue, so it has to run on the main
     * thread.
     */
    private fun showPassword(track: AuthTrack) {
        statefulReporter.reportSuccess(DomikScreenSuccessMessages.TurboAuth.password)
        authRouter.goToPassword(track, false)
        loading.value = false
    }

    private fun onCanRegister(authTrack: AuthTrack) {
        // When there is no linked track and the turbo parameters carry both a uid and a phone,
        // authorization restarts. It uses a fresh track built from that phone and keeps the
        // original in authTrackWithEmail. The return skips the registration branch below. For
        // example, with linkedTrack null and both a uid and a phone set, start runs again by phone
        // and no SMS registration is requested here.
        if ((authTrack.linkedTrack == null)
            && (authTrack.loginProperties.turboAuthParams?.uid != null) && (authTrack.loginProperties.turboAuthParams?.phone != null)
        ) {
            start(
                AuthTrack
                    .create(authTrack.loginProperties, null)
                    .withPhone(authTrack.loginProperties.turboAuthParams?.phone, false)
                    .copy(authTrackWithEmail = authTrack)
            )
            return
        }
        // The linked track is used when one exists. With no masterAccount, a fixed error key is
        // shown in place of registration.
        val track = authTrack.linkedTrack ?: authTrack
        if (track.masterAccount == null) {
            domikRouter.screenState.eventError = EventError("fake.account.not_found.login")
            domikRouter.updateScreen(false)
        } else {
            statefulReporter.reportSuccess(DomikScreenSuccessMessages.TurboAuth.registration)
            val regTrack: RegTrack = RegTrack.create(track, RegTrack.RegOrigin.TURBO_AUTH_REG)
            requestSmsRegistration(regTrack)
        }
    }

    private fun onCanLiteRegister(authTrack: AuthTrack) {
        // A linked track with a master account leads to SMS registration built from that linked
        // track. Otherwise the original track goes to lite registration.
        if (authTrack.linkedTrack?.masterAccount != null) {
            statefulReporter.reportSuccess(DomikScreenSuccessMessages.TurboAuth.registration)
            requestSmsRegistration(RegTrack.create(authTrack.linkedTrack!!, RegTrack.RegOrigin.TURBO_AUTH_REG))
        } else {
            statefulReporter.reportSuccess(DomikScreenSuccessMessages.TurboAuth.liteRegistration)
            domikRouter.goToLiteRegistration(authTrack, false)
        }
    }

    private fun onSocialAuth(authTrack: AuthTrack) {
        domikRouter.goToSocialAuth(authTrack)
    }

    private fun requestSmsRegistration(track: RegTrack) {
        // The request runs on Dispatchers.Main, and country is always null here. handleError and
        // setLoading come from the base class.
        viewModelScope.launch(Dispatchers.Main) {
            requestSmsRegUseCase.execute(
                RequestSmsUseCase.RequestSmsParams(
                    track = track,
                    country = null,
                    onSuccess = { successTrack, successResult ->
                        statefulReporter.reportSuccess(DomikScreenSuccessMessages.TurboAuth.regSmsSendingSuccess)
                        regRouter.goToPhoneConfirmation(successTrack, successResult, false)
                    },
                    onIsAlreadyConfirmed = {
                        // should never happen here
                        showError(errorMapper.map(RuntimeException("onPhoneConfirmed in TurboAuthViewModel")))
                    },
                    onError = ::handleError,
                    onStateChanged = ::setLoading
                )
            )
        }
    }

    /**
     * This differs from requestSmsRegistration in two ways: it passes country and authBySms
     * through, and on an already confirmed phone it only writes a debug log, so no navigation
     * happens.
     */
    private fun requestSmsAuth(
        track: AuthTrack,
        country: String?,
        authBySms: Boolean
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            requestSmsAuthUseCase.execute(
                RequestSmsUseCase.RequestSmsParams(
                    track = track,
                    country = country,
                    authBySms = authBySms,
                    onSuccess = { successTrack, successResult ->
                        statefulReporter.reportSuccess(DomikScreenSuccessMessages.TurboAuth.authSmsSendingSuccess)
                        authRouter.goToSmsConfirmation(successTrack, successResult, false)
                    },
                    onIsAlreadyConfirmed = {
                        if (Logger.isEnabled()) {
                            Logger.debug("phone already confirmed in turboauth", null)
                        }
                    },
                    onError = ::handleError,
                    onStateChanged = ::setLoading
                )
            )
        }
    }

    /**
     * Each outcome of StartAuthorizationUseCase is routed here. Email leads to the magic link and
     * phone to SMS sign-in with authBySms set to true. Missing options give an error, and auth
     * needed opens the password screen. Registration is done by SMS with the TURBO_AUTH_AUTH
     * origin. onCanLiteRegister is handled by onCanRegister, and onOtherAccountType by
     * onCanLiteRegister.
     */
    private fun start(currentTrack: AuthTrack) {
        viewModelScope.launch(Dispatchers.Main) {
            startAuthorizationUseCase.execute(
                StartAuthorizationUseCase.StartAuthorizationParams(
                    track = currentTrack,
                    onCanAuthorizeByEmail = sendMagicLinkInteraction::sendMagicLink,
                    onCanAuthorizeByPhone = {
                        requestSmsAuth(
                            track = it,
                            country = null,
                            authBySms = true
                        )
                    },
                    onAuthOptionsNotFound = { track ->
                        showError(errorMapper.map(RuntimeException("instant auth by a password not possible")))
                    },
                    onAuthNeeded = this::showPassword,
                    onCanRegister = { regTrack ->
                        requestSmsRegistration(
                            regTrack
                                .withConfirmMethod(ConfirmMethod.BY_SMS)
                                .copy(regOrigin = RegTrack.RegOrigin.TURBO_AUTH_AUTH)
                        )
                    },
                    onCanLiteRegister = this::onCanRegister,
                    onOtherAccountType = this::onCanLiteRegister,
                    onSocial = this::onSocialAuth,
                    onError = this::onError
                )
            )
        }
    }

    /**
     * The track is dropped, and only the event error reaches the screen.
     */
    private fun onError(track: BaseTrack, eventError: EventError) {
        showError(eventError)
    }

    /**
     * The error is stored in the router's shared screen state first, so that updateScreen(false)
     * can render it.
     */
    private fun showError(eventError: EventError) {
        domikRouter.screenState.eventError = eventError
        domikRouter.updateScreen(false)
    }
}

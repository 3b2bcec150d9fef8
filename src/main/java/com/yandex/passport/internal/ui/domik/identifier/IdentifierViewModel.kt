/*
 * Drives the identifier step of sign-in, where an entered login decides the next step: password,
 * SMS code, magic link, registration or social login. `authorize` either resumes a known track
 * with a password attempt or hands `StartAuthorizationUseCase` a set of callbacks, of which the
 * use case invokes the one matching its outcome. Each callback either launches another coroutine
 * (password login, SMS request, registration SMS) or navigates through one of the three routers.
 * Successful steps are reported to `statefulReporter` before navigating, and failures are mapped
 * by `errorMapper` into `errors`. `isLoading`, `errors` and `canRegisterEvent` are the state
 * shared with the screen.
 */
package com.yandex.passport.internal.ui.domik.identifier

import androidx.lifecycle.viewModelScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.flags.Flags
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.interaction.SendMagicLinkInteraction
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.network.exception.CaptchaRequiredException
import com.yandex.passport.internal.network.exception.OtpRequiredException
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.AuthMethodResolver
import com.yandex.passport.internal.ui.domik.AuthRouter
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.RegRouter
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.util.ResendSmsCallback
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.PassportLogger as DebugLog
import logging.Logger

/**
 * The open methods let a subclass replace the lite-registration, captcha and password-with-error
 * handling while keeping the routing logic below.
 */
internal open class IdentifierViewModel(
    private val domikLoginHelper: DomikLoginHelper,
    private val eventReporter: EventReporter,
    clientChooser: ClientChooser,
    private val flagRepository: FlagRepository,
    contextUtils: ContextUtils,
    analyticsHelper: AnalyticsHelper,
    properties: PassportProperties,
    private val statefulReporter: DomikStatefulReporter,
    private val domikRouter: DomikRouter,
    private val regRouter: RegRouter,
    private val authRouter: AuthRouter,
    private val authByCookieUseCase: AuthByCookieUseCase,
    private val requestSmsAuthUseCase: RequestSmsUseCase<AuthTrack>,
    private val requestSmsRegUseCase: RequestSmsUseCase<RegTrack>,
    private val startAuthorizationUseCase: StartAuthorizationUseCase
) : BaseDomikViewModel() {
    /**
     * Receives the track whenever registration by phone is the outcome, either directly from
     * `registerPhone` or from `onCanLiteRegister` when the lite-registration flag is off;
     * observers decide what to show.
     */
    val canRegisterEvent = ResendSmsCallback<AuthTrack>()
    /**
     * On success the magic link screen is pushed onto the back stack after reporting; on failure
     * the exception is mapped and published through `errors` without leaving this screen.
     */
    val sendMagicLinkInteraction = SendMagicLinkInteraction(
        clientChooser, contextUtils, analyticsHelper, properties,
        successCallback = { magicLinkTrack, _ ->
            statefulReporter.reportSuccess(DomikScreenSuccessMessages.Identifier.magicLinkSent)
            authRouter.openMagicLink(magicLinkTrack, addToBackStack = true)
        },
        failureCallback = { _, e -> errors.value = errorMapper.map(e) }
    )

    init {
        addInteraction(sendMagicLinkInteraction)
    }

    /**
     * A track without `trackId` has not been started yet, so it goes through `startAuthorization`
     * with no previous track id; a track that already has one skips straight to the password
     * attempt.
     */
    fun authorize(authTrack: AuthTrack) {
        if (authTrack.trackId == null) {
            startAuthorization(authTrack, null)
        } else {
            authorizeByPassword(authTrack)
        }
    }

    /**
     * Runs inside `viewModelScope`, so the result handlers run before `isLoading` is cleared at
     * the end of the coroutine. The second argument to the helper is passed as null.
     */
    private fun authorizeByPassword(authTrack: AuthTrack) {
        viewModelScope.launch {
            isLoading.value = true
            domikLoginHelper.authorizeByPassword(authTrack, null)
                .onSuccess { domikResult: DomikResult ->
                    statefulReporter.reportSuccess(DomikScreenSuccessMessages.Identifier.authSuccess)
                    domikRouter.finishAuth(authTrack, domikResult)
                }.onFailure { throwable ->
                    if (Logger.isEnabled()) {
                        // Logs only when the logger is enabled, so the throwable's string is not
                        // built otherwise.
                        Logger.log(LogLevel.DEBUG, "processAuthorizeByPasswordError", throwable.toString())
                    }
                    // A captcha requirement opens the captcha screen with the URL from the
                    // exception, and a one-time-password requirement opens the TOTP screen.
                    // Neither of these cases is sent to `eventReporter`.
                    when (throwable) {
                        is CaptchaRequiredException -> showCaptcha(authTrack, throwable.captchaUrl)
                        is OtpRequiredException -> {
                            statefulReporter.reportSuccess(DomikScreenSuccessMessages.Identifier.totpRequired)
                            authRouter.showTotp(authTrack, true)
                        }
                        else -> {
                            val eventError = errorMapper.map(throwable)
                            // Network and passthrough errors stay on the identifier screen via
                            // `errors`; any other code opens the password screen carrying the
                            // error. Both paths report the error afterwards.
                            if (errorMapper.isNetworkError(eventError.errorCode) ||
                                errorMapper.isPassthroughError(eventError.errorCode)
                            ) {
                                errors.value = eventError
                            } else {
                                showPasswordWithError(authTrack, eventError)
                            }
                            eventReporter.reportError(eventError)
                        }
                    }
                }
            isLoading.value = false
        }
    }

    /**
     * `isLoading` is set before launching and cleared only on failure, so on success it stays on
     * while the router finishes with the result.
     */
    fun authorizeByCookie(authTrack: AuthTrack, cookie: Cookie) {
        isLoading.value = true
        viewModelScope.launch {
            authByCookieUseCase.execute(
                AuthByCookieUseCase.Params(
                    cookie,
                    AnalyticsFromValue.IDENTIFIER,
                    authTrack.trackId
                )
            ).onSuccess { account: MasterAccount ->
                statefulReporter.reportSuccess(DomikScreenSuccessMessages.Password.authSuccessByCookie)

                // A cookie login is recorded with the `PASSWORD` login action and no second value;
                // the result is passed to `finishWithResult` together with the track and `false`.
                val result = DomikResult.create(account, null, PassportLoginAction.PASSWORD)
                domikRouter.finishWithResult(result, authTrack, false)
            }.onFailure { throwable: Throwable ->
                isLoading.value = false
                val eventError = errorMapper.map(throwable)
                errors.value = eventError
                eventReporter.reportError(eventError)
            }
        }
    }

    /**
     * Requests a login SMS on the IO dispatcher with no country and `authBySms = true`. A sent SMS
     * opens the confirmation screen on the back stack, while an already confirmed phone is only
     * logged and causes no navigation. Errors and the progress flag go through the base class's
     * `showError` and `setProgress`.
     */
    fun sendEnterBySms(authTrack: AuthTrack) {
        viewModelScope.launch(Dispatchers.IO) {
            val params = RequestSmsUseCase.Params(
                track = authTrack,
                country = null,
                authBySms = true,
                onSmsRequested = { track: AuthTrack, result: PhoneConfirmationResult ->
                    statefulReporter.reportSuccess(DomikScreenSuccessMessages.AuthBySms.smsSendingSuccess)
                    authRouter.openSmsConfirmation(track, result, addToBackStack = true)
                },
                onPhoneConfirmed = { _: AuthTrack ->
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("phone already confirmed in identifier", null)
                    }
                },
                onError = { eventError: EventError -> showError(eventError) },
                onProgress = { progress: Boolean -> setProgress(progress) }
            )
            requestSmsAuthUseCase.execute(params)
        }
    }

    /**
     * Builds a registration track from a copy of the auth track with the login cleared, tagged
     * with the `NEOPHONISH_RESTORE_PASSWORD` origin, then hands it to the private overload below.
     */
    fun requestSmsRegistration(authTrack: AuthTrack) {
        val regTrack = RegTrack.create(
            authTrack.copyWithLogin(null, false),
            RegTrack.RegOrigin.NEOPHONISH_RESTORE_PASSWORD
        )
        requestSmsRegistration(regTrack)
    }

    /**
     * The use case picks an outcome and calls the matching callback. `sendSms`, `autoLogin` and
     * `autoRegister` each start their own coroutine through the methods above. The password route
     * clears `isLoading` itself after navigating, and the error route clears it before publishing.
     * `autoRegisterOrSocial` resolves the auth method from the track and the flags, then starts
     * social auth from its social configuration.
     */
    fun startAuthorization(authTrack: AuthTrack, previewsTrackId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val params = StartAuthorizationUseCase.StartAuthorizationParams(
                authTrack = authTrack,
                previewsTrackId = previewsTrackId,
                sendMagicLink = sendMagicLinkInteraction::sendMagicLink,
                sendSms = { param: AuthTrack -> sendEnterBySms(param) },
                autoLogin = { param: AuthTrack -> authorizeByPassword(param) },
                password = { param: AuthTrack ->
                    statefulReporter.reportSuccess(DomikScreenSuccessMessages.Identifier.password)
                    authRouter.showPassword(param, addToBackStack = true)
                    isLoading.value = false
                },
                autoRegister = { param: RegTrack -> requestSmsRegistration(param) },
                registerPhone = { param: AuthTrack -> canRegisterEvent.value = param },
                registerLite = { param: AuthTrack -> onCanLiteRegister(param) },
                autoRegisterOrSocial = { param: AuthTrack ->
                    val authMethod = AuthMethodResolver(param, flagRepository).resolve()
                    domikRouter.startSocialAuth(
                        true,
                        authMethod!!.toSocialConfiguration()!!,
                        true,
                        null
                    )
                },
                error = { _: AuthTrack, eventError: EventError ->
                    isLoading.value = false
                    if (Logger.isEnabled()) {
                        Logger.log(LogLevel.DEBUG, null, "errorCode=$eventError", eventError.exception)
                    }
                    errors.value = eventError
                }
            )
            // `execute` returns a `Result`; outcomes handled through the callbacks above do not
            // pass through this failure branch.
            val resultDispatcher = startAuthorizationUseCase.execute(params)

            // A failure here is only reported to `eventReporter`: it is neither published through
            // `errors` nor used to reset `isLoading`.
            resultDispatcher.onFailure { throwable: Throwable ->
                val eventError = errorMapper.map(throwable)
                eventReporter.reportError(eventError)
            }
        }
    }

    /**
     * With `LITE_REGISTRATION` enabled, opens lite registration on the back stack. Otherwise it
     * falls back to the same `canRegisterEvent` signal that `registerPhone` uses.
     */
    open fun onCanLiteRegister(authTrack: AuthTrack) {
        if (flagRepository[Flags.LITE_REGISTRATION]) {
            statefulReporter.reportSuccess(DomikScreenSuccessMessages.Identifier.liteRegistration)
            domikRouter.openLiteRegistration(authTrack, addToBackStack = true)
        } else {
            canRegisterEvent.value = authTrack
        }
    }

    /**
     * Reports that a captcha is required, then pushes the captcha screen with the given URL, which
     * may be null.
     */
    open fun showCaptcha(authTrack: AuthTrack, captchaUrl: String?) {
        statefulReporter.reportSuccess(DomikScreenSuccessMessages.Identifier.captchaRequired)
        authRouter.showCaptcha(authTrack, captchaUrl, addToBackStack = true)
    }

    /**
     * Opens the password screen with the mapped error attached so it can be shown there, after
     * recording the step as a success of the identifier screen.
     */
    open fun showPasswordWithError(authTrack: AuthTrack, error: EventError) {
        statefulReporter.reportSuccess(DomikScreenSuccessMessages.Identifier.passwordWithError)
        authRouter.showPasswordWithError(authTrack, error, addToBackStack = true)
    }

    /**
     * Unlike the login SMS path, uses `authBySms = false`. A sent SMS replaces the current screen
     * with phone confirmation (`addToBackStack = false`), while an already confirmed phone goes
     * straight to the registration form on the back stack.
     */
    private fun requestSmsRegistration(track: RegTrack) {
        viewModelScope.launch(Dispatchers.IO) {
            val params = RequestSmsUseCase.Params(
                track = track,
                country = null,
                authBySms = false,
                onSmsRequested = { param: RegTrack, result: PhoneConfirmationResult ->
                    statefulReporter.reportSuccess(DomikScreenSuccessMessages.AuthBySms.smsSendingSuccess)
                    regRouter.openPhoneConfirmation(param, result, addToBackStack = false)
                },
                onPhoneConfirmed = { confirmedTrack: RegTrack ->
                    statefulReporter.reportSuccess(DomikScreenSuccessMessages.Identifier.registrationPhoneConfirmed)
                    regRouter.openRegistration(confirmedTrack, addToBackStack = true)
                },
                onError = { eventError: EventError -> showError(eventError) },
                onProgress = { progress: Boolean -> setProgress(progress) }
            )
            requestSmsRegUseCase.execute(params)
        }
    }
}

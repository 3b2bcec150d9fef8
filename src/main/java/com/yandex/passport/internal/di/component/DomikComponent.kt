/*
 * Builds the view model of each sign-in screen from the process component, so the screens of one
 * sign-in share one DomikRouter, one StartAuthorizationUseCase and the process-wide
 * DomikStatefulReporter. Each factory returns a new view model on every call. Only
 * newIdentifierViewModel also keeps its result, which newAccountSuggestionsViewModel passes on, so
 * the identifier model must be made first. Several factories also give their model its own
 * RequestSmsUseCase, AuthRouter or RegRouter, each built over the shared router.
 */
package com.yandex.passport.internal.di.component

import androidx.lifecycle.ViewModel
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.ui.domik.lite.LiteAccountPullingViewModel
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.flags.experiments.FrozenExperiments
import com.yandex.passport.internal.ui.domik.DomikDesignProvider
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.common.analytics.AnalyticsHelper
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.analytics.EventReporter
import com.yandex.passport.internal.ui.domik.AuthRouter
import com.yandex.passport.internal.ui.domik.captcha.CaptchaViewModel
import com.yandex.passport.internal.ui.domik.sms.AuthBySmsViewModel
import com.yandex.passport.internal.ui.domik.sms.SmsViewModel
import com.yandex.passport.internal.ui.domik.username.UsernameInputViewModel
import com.yandex.passport.internal.ui.domik.neophonishlegal.NeoPhonishViewModel
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationViewModel
import com.yandex.passport.internal.ui.domik.RegRouter
import com.yandex.passport.internal.ui.domik.identifier.IdentifierViewModel
import com.yandex.passport.internal.ui.domik.suggestions.AccountSuggestionsViewModel
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.social.authenticators.BrowserAuthSocialViewModel
import com.yandex.passport.internal.ui.domik.password.PasswordViewModel
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import com.yandex.passport.internal.ui.domik.litereg.choosepassword.LiteRegChoosePasswordViewModel
import com.yandex.passport.internal.ui.domik.litereg.phone.LiteRegPhoneNumberViewModel
import com.yandex.passport.internal.ui.domik.litereg.sms.LiteRegSmsViewModel
import com.yandex.passport.internal.ui.domik.litereg.username.LiteRegUsernameInputViewModel

/**
 * What the screens of one sign-in share; it lives as long as the sign-in, across the host
 * activity's recreation (it is that activity's view model).
 */
class DomikComponent : ViewModel() {
    /**
     * Read once when the component is made; every factory below draws on this one process
     * component.
     */
    private val global = PassportInitialization.getComponent()

    /**
     * The one router of this sign-in; every RegRouter and AuthRouter made here wraps it, and the
     * lite registration models use its liteRegRouter.
     */
    val domikRouter = DomikRouter()
    val domikDesignProvider = DomikDesignProvider()
    /**
     * Only newAccountSuggestionsViewModel gets this instance; the identifier, SMS and username
     * view models each get a new RegRouter over the same router.
     */
    val regRouter = RegRouter(domikRouter)
    /**
     * The process component's single reporter, so its currentScreen and regOrigin are shared with
     * any other sign-in running in the process.
     */
    val statefulReporter = global.statefulReporter

    /** No experiment runs on this device: every switch is off. */
    val frozenExperiments = FrozenExperiments(emptyMap(), false, false)

    /**
     * Made once per component and handed to the identifier view model.
     */
    val startAuthorizationUseCase = StartAuthorizationUseCase(global.loginController, CoroutineDispatchers())

    /** The identifier's model of this sign-in, which the host activity made. */
    internal lateinit var identifierViewModel: IdentifierViewModel

    /**
     * Each call makes a new model and replaces identifierViewModel with it; the two
     * RequestSmsUseCase arguments are separate instances.
     */
    internal fun newIdentifierViewModel() = IdentifierViewModel(
        global.domikLoginHelper,
        EventReporter(),
        global.clientChooser,
        global.flagRepository,
        ContextUtils(global.applicationContext),
        AnalyticsHelper(global.applicationContext),
        global.properties,
        statefulReporter,
        domikRouter,
        RegRouter(domikRouter),
        AuthRouter(domikRouter),
        global.authByCookieUseCase,
        global.newRequestSmsUseCase(),
        global.newRequestSmsUseCase(),
        startAuthorizationUseCase,
    ).also { identifierViewModel = it }

    /**
     * The login properties come with each call, not from the component.
     */
    internal fun newBrowserAuthSocialViewModel(properties: LoginProperties) =
        BrowserAuthSocialViewModel(properties, global.authorizeByCodeUseCase, domikRouter)

    /**
     * The lite registration models route through domikRouter.liteRegRouter rather than through the
     * router itself.
     */
    internal fun newLiteRegUsernameInputViewModel() = LiteRegUsernameInputViewModel(global.domikLoginHelper, domikRouter.liteRegRouter, statefulReporter)

    internal fun newLiteRegPhoneNumberViewModel() =
        LiteRegPhoneNumberViewModel(global.domikLoginHelper, domikRouter.liteRegRouter, statefulReporter, global.newRequestSmsUseCase())

    internal fun newLiteRegSmsViewModel() = LiteRegSmsViewModel(
        global.smsCodeVerificationRequest, global.domikLoginHelper, domikRouter.liteRegRouter, statefulReporter, global.newRequestSmsUseCase(),
    )

    internal fun newLiteRegChoosePasswordViewModel() = LiteRegChoosePasswordViewModel(global.domikLoginHelper, domikRouter.liteRegRouter, statefulReporter)

    /**
     * Gets both liteRegRouter and domikRouter, and a new Clock for each model.
     */
    internal fun newLiteAccountPullingViewModel() = LiteAccountPullingViewModel(
        global.domikLoginHelper, Clock(), global.magicLinkStatusRequest, domikRouter.liteRegRouter, domikRouter, global.applicationContext, statefulReporter,
    )

    internal fun newCaptchaViewModel() = CaptchaViewModel(
        global.domikLoginHelper, global.imageLoadingClient, EventReporter(), domikRouter, AuthRouter(domikRouter), statefulReporter,
    )

    /**
     * Gets no stateful reporter, so this model cannot record a screen in it.
     */
    internal fun newAuthBySmsViewModel() =
        AuthBySmsViewModel(global.smsCodeVerificationRequest, global.newRequestSmsUseCase(), global.authorizeByTrackIdUseCase, domikRouter)

    /**
     * Public, and without a stateful reporter, unlike most factories here; its two
     * RequestSmsUseCase arguments are separate instances.
     */
    fun newPasswordViewModel() = PasswordViewModel(
        global.domikLoginHelper, domikRouter, global.authByCookieUseCase,
        global.clientChooser, ContextUtils(global.applicationContext), AnalyticsHelper(global.applicationContext), global.properties,
        global.newRequestSmsUseCase(), global.newRequestSmsUseCase(),
    )

    internal fun newSmsViewModel() = SmsViewModel(
        global.domikLoginHelper, EventReporter(), global.clientChooser, domikRouter, global.smsCodeVerificationRequest,
        global.loginSuggestionsRequest, RegRouter(domikRouter), statefulReporter, global.newRequestSmsUseCase(),
    )

    internal fun newUsernameInputViewModel() = UsernameInputViewModel(
        global.domikLoginHelper, global.clientChooser, global.loginSuggestionsRequest, domikRouter, RegRouter(domikRouter), statefulReporter,
        global.newRequestSmsUseCase(),
    )

    /**
     * Reads identifierViewModel, a lateinit field: calling this before newIdentifierViewModel
     * throws UninitializedPropertyAccessException.
     */
    internal fun newAccountSuggestionsViewModel() = AccountSuggestionsViewModel(
        domikRouter, statefulReporter, global.domikLoginHelper, regRouter, identifierViewModel, global.newRequestSmsUseCase(),
    )

    internal fun newNeoPhonishViewModel() = NeoPhonishViewModel(domikRouter, global.domikLoginHelper, statefulReporter)

    /**
     * Gets the process component's loginValidationRequest alongside the shared router and
     * reporter.
     */
    internal fun newPasswordCreationViewModel() =
        PasswordCreationViewModel(global.domikLoginHelper, domikRouter, statefulReporter, global.loginValidationRequest)
}

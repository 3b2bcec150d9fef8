/*
 * Builds the screens of the start and registration flow, each a FragmentScreen whose fragment is
 * created later and gets its params through its arguments bundle. Phone confirmation passes
 * codeScreen as its next step. The code interactor gets registrationFeature, which sends the user
 * back to a fresh initial screen. The initial screen's view model can open a status screen that
 * polls a registration application by id, and that status screen returns to the initial screen
 * with the link held by pendingDeeplinkContainer, if there is one. Every screen built here shares
 * one RegistrationRepository and one ApplicationsInteractor.
 */
package com.yandex.bank.sdk.di

import ru.yandex.mobile.gasstations.R
import authlanding.AuthLandingFeature
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.sdk.screens.initial.DeeplinkHandler
import com.yandex.bank.sdk.screens.initial.InitialFragment
import com.yandex.bank.sdk.screens.initial.InitialFragmentScreenParams
import com.yandex.bank.sdk.screens.initial.InitialViewModel
import com.yandex.bank.sdk.screens.initial.LinkResolver
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.sdk.screens.registration.RegistrationFeature
import com.yandex.bank.sdk.api.pro.entities.RegistrationType
import com.yandex.bank.sdk.navigation.ScenarioResultReceiverImpl
import com.yandex.bank.sdk.screens.changephone.presentation.ChangePhoneStatusFragment
import com.yandex.bank.sdk.screens.changephone.presentation.ChangePhoneStatusScreenParams
import com.yandex.bank.sdk.screens.changephone.presentation.ChangePhoneStatusViewModel
import com.yandex.bank.sdk.screens.registration.data.ChangePhoneRepository
import com.yandex.bank.sdk.screens.changephone.presentation.ChangePhoneAnalyticsInteractor
import com.yandex.bank.sdk.screens.changephone.presentation.ChangePhoneStatusViewStateMapper
import com.yandex.bank.sdk.screens.registration.applicationstatus.presentation.RegistrationApplicationStatusFragment
import com.yandex.bank.sdk.screens.registration.applicationstatus.presentation.RegistrationApplicationStatusScreenParams
import com.yandex.bank.sdk.screens.registration.applicationstatus.presentation.RegistrationApplicationStatusStateMapper
import com.yandex.bank.sdk.screens.registration.applicationstatus.presentation.RegistrationApplicationStatusViewModel
import com.yandex.bank.sdk.screens.registration.data.ProductRepository
import com.yandex.bank.sdk.screens.registration.domain.interactors.ApplicationsInteractor
import pendingdeeplink.PendingDeeplinkContainer
import com.yandex.bank.sdk.screens.registration.codeconfirmation.domain.interactors.RegistrationCodeConfirmationInteractor
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.registration.data.RegistrationRepository
import com.yandex.bank.sdk.screens.registration.phoneconfirmation.domain.interactors.PhoneConfirmationInteractor
import com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation.PhoneConfirmationFragment
import com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation.PhoneConfirmationParams
import com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation.PhoneConfirmationViewModel
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import di.ComponentProvider
import di.InitialComponent
import menucomponents.MenuScreenModule
import navigation.Router
import com.yandex.bank.sdk.common.repositiories.applications.ApplicationRepository
import webview.WebViewFeature

/**
 * The SDK's start and registration graph of one navigation: the initial screen opens the session and [open]s the
 * screen the user goes on to; registration confirms a phone by code and then checks the session again; a phone change
 * under way is followed on its status screen.
 */
internal class RegistrationComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
    private val menu: () -> MenuScreenModule,
    private val open: (Deeplink) -> Unit
) {
    /**
     * Shared by phone confirmation, code confirmation, ProductRepository and
     * applicationsInteractor. Kotlin runs property initializers top to bottom, so it must stay
     * above applicationsInteractor, whose initializer reads it.
     */
    private val registrationRepository = RegistrationRepository(
        sdkComponent.api, ApplicationRepository(sdkComponent.api), DeeplinkParser(), sdkComponent.remoteConfig, sdkComponent.analyticsReporter
    )

    /** A confirmed phone leaves the registration to the start screen, which finds the application under way. */
    private val registrationFeature = RegistrationFeature { _, _, _ -> initialScreen(InitialFragmentScreenParams.Empty) }

    /**
     * Each call makes a new screen keyed "Initial". The fragment and its view model graph are
     * built only when the navigator creates the fragment, and params reach it through the
     * arguments bundle.
     */
    fun initialScreen(params: InitialFragmentScreenParams): FragmentScreen = FragmentScreen("Initial") {
        InitialFragment(ComponentProvider {
            InitialComponent {
                InitialViewModel.Factory {
                    // Besides the factory's own params, the view model gets several more
                    // arguments. There is a lambda that builds a fresh initial screen with empty
                    // params. There is a handler that opens the resolved link, or, when the
                    // resolver produced none, wraps the raw link as a full-screen URL and opens
                    // that. It also gets a link resolver with its own parser, the support link and
                    // open. The last is a lambda that turns an application id into a status screen
                    // polling that registration.
                    InitialViewModel(
                        it, sdkComponent.startSessionInteractor, router, { initialScreen(InitialFragmentScreenParams.Empty) },
                        DeeplinkHandler { link, resolved -> open(resolved ?: Deeplink(DeeplinkAction.OpenUrlFullscreen(link))) },
                        LinkResolver(DeeplinkParser()), SUPPORT_LINK, open,
                        { id -> applicationStatusScreen(RegistrationApplicationStatusScreenParams.StatusPolling(id, RegistrationType.OngoingOperation.REGISTRATION)) }
                    )
                }
            }
        }).apply { arguments = params.toBundle() }
    }

    /**
     * Shared by the application status and phone change status screens. It reads
     * registrationRepository, so it must be declared below it. Each
     * ApplicationRepository(sdkComponent.api) call here makes a separate instance.
     */
    private val applicationsInteractor = ApplicationsInteractor(
        ProductRepository(ApplicationRepository(sdkComponent.api), registrationRepository), sdkComponent.agreementsRepository, registrationRepository,
        ChangePhoneRepository(sdkComponent.api, ApplicationRepository(sdkComponent.api))
    )

    /** The link a finished application names: the start screen opens it once the session is open. */
    private val pendingDeeplinkContainer = PendingDeeplinkContainer()

    fun applicationStatusScreen(params: RegistrationApplicationStatusScreenParams) = FragmentScreen("ApplicationStatus") {
        RegistrationApplicationStatusFragment(object : RegistrationApplicationStatusViewModel.Factory {
            // The params of create shadow the screen's params, which reach the fragment only
            // through its arguments. A scenario result finishes the router's current chain.
            override fun create(params: RegistrationApplicationStatusScreenParams) = RegistrationApplicationStatusViewModel(
                params, applicationsInteractor, sdkComponent.remoteConfig, router, sdkComponent.analyticsReporter, object : WebViewFeature {},
                ScenarioResultReceiverImpl { router.finishChain() }, RegistrationApplicationStatusStateMapper(), pendingDeeplinkContainer,
                deeplinkResolver, {}, {
                    // The container is read when this lambda runs, not when the screen is built.
                    // If it holds link L by then, the initial screen gets Pending(L); otherwise it
                    // gets Empty.
                    initialScreen(pendingDeeplinkContainer.deeplink?.let { InitialFragmentScreenParams.Pending(it) } ?: InitialFragmentScreenParams.Empty)
                }
            )
        }).apply { arguments = params.toBundle() }
    }

    /** A phone change under way, followed until the server finishes it; the SDK's start screen opens it. */
    fun changePhoneStatusScreen(params: ChangePhoneStatusScreenParams) = FragmentScreen("ChangePhoneStatus") {
        ChangePhoneStatusFragment {
            // menu() is called each time a view model is built, so the menu module is asked for
            // only then. The registrationFeature handed over here leads back to the initial
            // screen.
            ChangePhoneStatusViewModel(
                ChangePhoneStatusViewStateMapper(), it, applicationsInteractor, sdkComponent.remoteConfig, router, deeplinkResolver,
                object : WebViewFeature {}, registrationFeature, ScenarioResultReceiverImpl { router.finishChain() },
                ChangePhoneAnalyticsInteractor(sdkComponent.analyticsReporter), sdkComponent.context, menu().authManager,
                object : AuthLandingFeature {}, menu().screens
            )
        }.apply { arguments = params.toBundle() }
    }

    fun phoneConfirmationScreen(params: PhoneConfirmationParams) = FragmentScreen("PhoneConfirmation") {
        PhoneConfirmationFragment {
            // ::codeScreen is how phone confirmation reaches the code screen. The agreement text
            // is read from the SDK's resources each time a view model is built.
            PhoneConfirmationViewModel(
                it, registrationRepository, PhoneConfirmationInteractor(registrationRepository), router, ::codeScreen,
                sdkComponent.context.getString(R.string.bank_sdk_registration_agreement)
            )
        }.apply { arguments = params.toBundle() }
    }

    private fun codeScreen(params: CodeConfirmationParams.Registration) = FragmentScreen("RegistrationCode") {
        sdkComponent.codeConfirmationFragment(router, deeplinkResolver, menu) {
            // The cast throws ClassCastException for any params other than
            // CodeConfirmationParams.Registration, which are the only kind codeScreen writes into
            // the arguments. Because the interactor gets registrationFeature, a finished
            // confirmation leads to a fresh initial screen.
            RegistrationCodeConfirmationInteractor(
                it as CodeConfirmationParams.Registration, registrationRepository, router, sdkComponent.analyticsReporter,
                sdkComponent.context, registrationFeature
            )
        }.apply { arguments = params.toBundle() }
    }

    private companion object {
        /** Where the start screen's link leads when the session cannot be opened. */
        const val SUPPORT_LINK = "bank://screen.open/faq"
    }
}

/*
 * Declares the Koin definitions that put the pay UI together. modules returns the SDK-wide core
 * module and the activity-scoped modules for checkout, payment, the flow and the silent flow.
 * dependencies wraps the host's objects as singletons. The two must be loaded into one Koin app,
 * because core and the scoped definitions get PlusPayInternal, Logger, PlusPayConfig and
 * AccountFlowHolder from it. Scoped objects live as long as their activity's scope, so each screen
 * gets its own router, binder and coordinators, while each factory makes a new instance on every
 * request.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.yandex.plus.core.utils.SslErrorResolver
import analytics.CheckoutAnalytics
import analytics.LoggedCheckoutAnalytics
import analytics.TarifficatorCheckoutAnalytics
import checkout.TarifficatorCheckoutCoordinator
import checkout.TarifficatorCheckoutRouter
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.home.common.utils.StartForResultHelper
import com.yandex.plus.pay.internal.PlusPayInternal
import com.yandex.plus.pay.ui.core.internal.common.PlusPayUserStateProviderImpl
import com.yandex.plus.pay.ui.core.internal.feature.avatar.ToolbarStateInteractorImpl
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutActivity
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.TarifficatorCheckoutRouterImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentActivity
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityBinder
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import account.AccountFlowHolder
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.ui.core.internal.tarifficator.FinishResultBuilder
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.checkout.StartOldCheckoutFlowInteractor
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common.GetFlowResultInteractorImpl
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContextRepository
import com.yandex.plus.pay.ui.core.internal.tarifficator.PaymentFlowCommandFacade
import com.yandex.plus.pay.ui.core.internal.tarifficator.TarifficatorFlowActivity
import com.yandex.plus.pay.ui.core.internal.tarifficator.TarifficatorFlowViewModel
import errors.ErrorRepository
import payconfig.PlusPayConfig
import paymentmethods.PaymentMethodsFacade
import purchase.PlusPurchaseState
import drawables.PayToolbarRouter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import session.SessionControllerProvider
import strings.PaymentMethodStringsProvider
import toolbarinteractor.ToolbarStateInteractor
import uiconfig.UrlLauncher
import uiproviders.AvatarProvider
import uiflags.PlusPayUiFlagsProvider
import payinternal.PaymentInteractorDependency
import com.yandex.plus.pay.ui.core.internal.PlusPayUIImpl
import urllauncher.UrlLauncherImpl
import bindinganalytics.TarifficatorCardBindingAnalytics
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentRouterImpl
import coordinator.FlowCoordinator
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.LoggedPaymentFlowAnalytics
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics
import methodselector.PaymentMethodSelector
import paymentprocess.TarifficatorPaymentProcessFactory
import router.PaymentRouter
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentInteractorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorErrorCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinatorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.WebFamilyInviteInteractorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.WebCollectContactsInteractorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.TarifficatorLinkPartnerAccountInteractorImpl
import com.yandex.plus.pay.ui.core.internal.feature.upsale.composite.ActivityTarifficatorUpsaleUIInteractor
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import analytics.LoggedSuccessAnalytics
import analytics.LoggedErrorAnalytics
import com.yandex.plus.pay.ui.common.internal.error.content.DefaultPaymentErrorContentFactory
import com.yandex.plus.pay.ui.internal.feature.error.TarifficatorErrorViewModel
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.feature.success.TarifficatorSuccessViewModel

/**
 * The pay UI's own definitions. The host's side (PlusPay as PlusPayInternal, PlusPayConfig, Logger,
 * PlusPurchaseState, AccountFlowHolder) comes in the dependencies module next to these.
 */
internal object PlusPayUIModules {

    /**
     * koinId goes only to the core module, which passes it to PaymentActivityResultManager.
     */
    fun modules(koinId: String): List<Module> = listOf(core(koinId), checkout, payment, flow, SilentPaymentModule)

    /** The host's side, as PlusPayUI.init is given it. */
    fun dependencies(
        plusPay: PlusPayInternal,
        config: PlusPayConfig,
        logger: Logger,
        accounts: AccountFlowHolder,
        paymentMethodsFacade: PaymentMethodsFacade,
    ) = module {
        // Registered as PlusPayInternal and also bound to PlusPay, so get<PlusPayInternal>() and
        // get<PlusPay>() both return this one instance.
        single { plusPay } bind PlusPay::class
        single { config }
        single { logger }
        // Built from a lambda that returns null.
        single { PlusPurchaseState { null } }
        single { accounts }
        single { paymentMethodsFacade }
    }

    private fun core(koinId: String) = module {
        single { PaymentActivityResultManager(androidContext(), koinId, StartForResultHelper.create()) }
        single { PaymentMethodStringsProvider(androidContext()) }
        // The definition gets the scope and the parameters passed to get. Because it is a single,
        // only the parameters of the first resolution are used, and later ones are ignored.
        single { PlusPayUIDefinition(this, it) }
        single { PayToolbarRouter() }
        single<UrlLauncher> { UrlLauncherImpl(androidContext()) }
        single { SessionControllerProvider { null } }
        // Qualified with CORE_DISPATCHER, so it must be fetched with that qualifier and does not
        // clash with other CoroutineDispatcher definitions.
        single<CoroutineDispatcher>(KoinModules.CORE_DISPATCHER) { Dispatchers.Default }
        // The pay pages' certificate errors, named by the page (KoinSslErrorResolverFactory).
        factory<SslErrorResolver>(definition = NucSslErrorResolverDefinition)
        // Resolved from the PlusPayUIImpl instance, so the flags provider and the UI
        // implementation are one object.
        single<PlusPayUiFlagsProvider> { get<PlusPayUIImpl>() }
        single {
            val accounts = get<AccountFlowHolder>()
            // The lambda reads the account state each time it is called, not when it is created,
            // so it always shows the current account; it returns null unless the state is
            // UserState.Authorized.
            AvatarProvider { (accounts.stateFlow.value as? UserState.Authorized)?.avatarUrl }
        }
        single(definition = PlusPayUserStateProviderDefinition)
        single<ToolbarStateInteractor> {
            // Asks for the concrete PlusPayUserStateProviderImpl, so the definition above must
            // register that type, not only an interface.
            ToolbarStateInteractorImpl(get<PlusPayUserStateProviderImpl>(), get<PlusPayInternal>().plusPointsBalanceService)
        }
    }

    /**
     * Each TarifficatorCheckoutActivity gets its own scope, so a second checkout activity gets its
     * own router, analytics and coordinator.
     */
    private val checkout = module {
        scope<TarifficatorCheckoutActivity> {
            scoped { PaymentResultRouter() }
            scoped { ActivityBinder() }
            // get() resolves this scope's PaymentResultRouter, so all checkout navigation goes
            // through the router the scope owns.
            scoped<TarifficatorCheckoutRouter> { TarifficatorCheckoutRouterImpl(get()) }
            // One LoggedCheckoutAnalytics serves as TarifficatorCheckoutAnalytics through bind and
            // as CheckoutAnalytics through the next definition, so all three types share one
            // instance per scope.
            scoped { LoggedCheckoutAnalytics(get<Logger>()) } bind TarifficatorCheckoutAnalytics::class
            scoped<CheckoutAnalytics> { get<LoggedCheckoutAnalytics>() }
            scoped<TarifficatorCheckoutCoordinator> {
                // The Main and IO dispatchers are fixed here and not taken from Koin, so the
                // CORE_DISPATCHER definition does not reach this coordinator.
                TarifficatorCheckoutCoordinatorImpl(get(), get(), Dispatchers.Main, Dispatchers.IO)
            }
            // A factory: every get makes a new instance, and the view-model store that asked for
            // it decides how long it lives.
            factory(definition = TarifficatorCheckoutViewModelDefinition)
        }
    }

    /**
     * SilentPaymentModule declares the same TarifficatorFlowActivity scope, so its definitions,
     * such as FlowContextRepository and Router, are resolved in this scope too.
     */
    private val flow = module {
        scope<TarifficatorFlowActivity> {
            scoped { PaymentResultRouter() }
            scoped { ActivityBinder() }
            // The parameters of this get are passed on to FlowContextRepository. That repository
            // is scoped, so the flow context is built from them only on its first resolution in
            // the scope.
            factory { params ->
                val result = FinishResultBuilder(GetFlowResultInteractorImpl(get<FlowContextRepository> { params }))
                val commands = PaymentFlowCommandFacade(get())
                // ErrorRepository gets a reference to startCheckoutFlow on the scoped
                // StartOldCheckoutFlowInteractor, so it starts the old checkout through the
                // interactor this scope shares.
                val checkout = ErrorRepository(get<StartOldCheckoutFlowInteractor>()::startCheckoutFlow)
                TarifficatorFlowViewModel(result, checkout, commands)
            }
        }
    }

    /**
     * Each TarifficatorPaymentActivity gets its own instance of every scoped object here.
     */
    private val payment = module {
        scope<TarifficatorPaymentActivity> {
            scoped { PaymentResultRouter() }
            scoped { ActivityBinder() }
            scoped<PaymentRouter> { TarifficatorPaymentRouterImpl(get()) }
            // One LoggedPaymentFlowAnalytics backs both PaymentFlowAnalytics and
            // TarifficatorCardBindingAnalytics in this scope.
            scoped { LoggedPaymentFlowAnalytics(get()) }
            scoped<PaymentFlowAnalytics> { get<LoggedPaymentFlowAnalytics>() }
            scoped<TarifficatorCardBindingAnalytics> { get<LoggedPaymentFlowAnalytics>() }
            scoped<PaymentMethodSelector>(definition = PaymentMethodSelectorDefinition)
            scoped(definition = TarifficatorPaymentCardSelectorAdapterDefinition)
            scoped<PaymentInteractorDependency> { TarifficatorPaymentProcessFactory(get()) }
            scoped<PaymentInteractor> {
                // Both payment interactors are built from this scope and the parameters of the
                // first get; because the definition is scoped, parameters passed to later gets are
                // ignored.
                TarifficatorPaymentInteractorImpl(TarifficatorInAppPaymentInteractorFactory()(this, it), TarifficatorNativePaymentInteractorFactory()(this, it))
            }
            // Gets the scoped TarifficatorSuccessCoordinatorImpl explicitly, so it shares one
            // success coordinator with the rest of the scope. The error coordinator is a new
            // instance that only this coordinator holds. The trace lambda makes a new PaymentTrace
            // each time it is called.
            scoped<FlowCoordinator> {
                TarifficatorPaymentCoordinatorImpl(
                    get(), get(), get(), get(), get<TarifficatorSuccessCoordinatorImpl>(), TarifficatorErrorCoordinatorImpl(),
                    { PaymentTrace.create(Dispatchers.Main) }, Dispatchers.Main,
                )
            }
            // The steps after a paid offer, their pages from the pay SDK; their analytics go to the pay UI's log.
            scoped {
                val logger = get<Logger>()
                val flags = get<PlusPayUiFlagsProvider>()
                // The family-invite, contacts and partner-account interactors run on IO, and the
                // coordinator runs on Main. Flags come through a lambda that reads flags.flags on
                // every call, so later flag changes are seen. Invite errors and analytics events
                // are only written to the logger.
                TarifficatorSuccessCoordinatorImpl(
                    ActivityTarifficatorUpsaleUIInteractor(get(), get(), logger),
                    WebFamilyInviteInteractorImpl(get(), logger, { logger.log(PayUILogTag.FAMILY_INVITE, "Analytics: invite error $it") }, Dispatchers.IO),
                    WebCollectContactsInteractorImpl(get(), get(), get<PlusPayConfig>().theme, logger, Dispatchers.IO),
                    TarifficatorLinkPartnerAccountInteractorImpl(get(), logger, Dispatchers.IO),
                    get(), get<PlusPayInternal>().tarifficatorAnalyticsService, logger,
                    { name, params -> logger.log(PayUILogTag.PAYMENT, "Analytics: $name $params") },
                    { PaymentTrace.create(Dispatchers.Main) }, { flags.flags }, Dispatchers.Main,
                )
            }
            // Scoped, so the success and error view models each pass the same instance for two of
            // their analytics arguments.
            scoped { LoggedSuccessAnalytics(get()) }
            scoped { LoggedErrorAnalytics(get()) }
            // p.get() takes the last argument from the parameters of the get call, so this view
            // model must be requested with parameters. One scoped LoggedErrorAnalytics fills two
            // arguments.
            factory { p ->
                TarifficatorErrorViewModel(
                    get(), get<LoggedErrorAnalytics>(), get<LoggedErrorAnalytics>(), get(), DefaultPaymentErrorContentFactory(get()), p.get(),
                )
            }
            factory(definition = TarifficatorDi43)
            // The success screen shows the coordinator's success state as it stands when the screen opens.
            factory {
                val coordinator = get<FlowCoordinator>()
                // The casts need the coordinator's state to be Success holding
                // TarifficatorSuccessState.Success when the view model is made; any other state
                // throws ClassCastException.
                val success = (coordinator.state.value as TarifficatorPaymentState.Success).successState as TarifficatorSuccessState.Success
                TarifficatorSuccessViewModel(coordinator, get(), get<LoggedSuccessAnalytics>(), get<LoggedSuccessAnalytics>(), get(), success)
            }
            factory(definition = TarifficatorPaymentViewModelDefinition)
        }
    }
}

/*
 * Wires the tariff-selection payment flow into Koin. Three app-wide singletons cover payment
 * analytics and notification. Everything else lives in a scope bound to TarifficatorFlowActivity,
 * so each activity scope gets its own coordinator, repositories, state holders and analytics.
 * Platform services come from one scoped PlusPayDependencies object, and its properties are
 * re-exposed as separate bindings. Koin resolves each get() by the expected type when an instance
 * is first requested, not when the module loads, so declaration order inside the block does not
 * matter, but every requested type must be bound in some loaded module.
 */
package com.yandex.plus.pay.ui.core.internal.di

import com.google.gson.Gson
import com.yandex.plus.pay.ui.core.internal.tarifficator.TarifficatorFlowActivity
import com.yandex.plus.pay.ui.core.internal.tarifficator.TarifficatorFlowViewModel
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyWebCommandHandler
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyWebMessageParser
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyWebUrlBuilder
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.checkout.CheckoutViewModel
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.contacts.ContactsViewModel
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error.ErrorViewModel
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.family.FamilyViewModel
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent.SilentViewModel
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.upsale.UpsaleViewModel
import dependencies.PaymentResultRouter
import dependencies.PlusPayDependencies
import paymentflow.PaymentFlowAnalytics
import checkoutanalytics.CheckoutAnalytics
import notifier.PaymentNotifier
import notifier.PaymentNotifierImpl
import binder.ActivityBinder
import paymentmethods.PaymentMethodProvider
import payment.PaymentRepository
import paymentstatus.PaymentStatusRouter
import router.Router
import flowcontext.FlowContextRepository
import flowcontext.FlowContextRepositoryImpl
import flowcontext.FlowContextStateHolder
import flowcontext.FlowContextStateHolderImpl
import upsale.UpsaleRepository
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.upsale.UpsaleRepositoryImpl
import familyinvitation.FamilyInvitationRepository
import familyinvitation.FamilyInvitationRepositoryImpl
import contactscollection.ContactsCollectionRepository
import contactscollection.ContactsCollectionRepositoryImpl
import flowcontrol.FlowContextHolder
import flowcontrol.FlowContextHolderImpl
import flowcontrol.FlowContextRouter
import flowcontrol.FlowContextRouterImpl
import flowcontrol.FlowContextInteractor
import flowcontrol.FlowContextInteractorImpl
import startpayment.StartPaymentInteractor
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.payment.StartPaymentInteractorImpl
import startpayment.PaymentStartGateway
import startpayment.PaymentStartGatewayImpl
import errors.ErrorRepository
import errors.ErrorRepositoryImpl
import errors.ErrorCache
import errors.ErrorCacheImpl
import uirepository.PlusPayUiRepository
import uirepository.PlusPayUiRepositoryImpl
import uirepository.PlusPayUiEventSource
import uirepository.PlusPayUiEventSourceImpl
import uistore.PlusPayUiStateHolder
import uistore.PlusPayUiStateHolderImpl
import uistore.PlusPayUiStore
import uistore.PlusPayUiStoreImpl
import errorscreen.ErrorScreenContentInteractor
import errorscreen.ErrorScreenContentInteractorImpl
import errorscreen.ErrorStateHolder
import errorscreen.ErrorStateHolderImpl
import errorscreen.ErrorRouter
import errorscreen.ErrorRouterImpl
import uistate.PlusPayUiState
import uistate.FamilyWebConfig
import contactsdata.ContactsStateHolder
import contactsdata.ContactsStateHolderImpl
import contactsdata.ContactsRepository
import contactsdata.ContactsRepositoryImpl
import checkoutstate.CheckoutStateStore
import checkoutstate.CheckoutStateStoreImpl
import familytoolbar.FamilyToolbarViewModel
import contactsusecase.ContactsUseCase
import contactsusecase.ContactsUseCaseImpl
import tarifficatorcore.TarifficatorAnalytics
import tarifficatorcore.TarifficatorAnalyticsImpl
import tarifficatorcore.TarifficatorCardBindingAnalytics
import tarifficatorcore.TarifficatorCardBindingAnalyticsImpl
import tarifficatorcore.TarifficatorCoordinator
import tarifficatorcore.TarifficatorCoordinatorImpl
import tarifficatoranalytics.TarifficatorEventsAnalytics
import tarifficatorcore.TarifficatorEventsAnalyticsImpl
import tarifficatorcore.TarifficatorRouter
import tarifficatorcore.TarifficatorRouterImpl
import tarifficatorcore.TarifficatorStateAnalytics
import tarifficatorcore.TarifficatorStateAnalyticsImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Must be loaded into Koin before any of these types can be resolved; being internal, it is
 * visible only within this Kotlin module.
 */
internal val TarifficatorModule = module {

    // Singletons are created once per Koin container and outlive every activity scope, so any
    // state they hold carries over between repeated flows.
    single {
        PaymentFlowAnalytics(get())
    }

    single {
        // The lambda looks up the notifier and reads currentSession each time it runs, so the
        // analytics sees the session current at that moment rather than one fixed when
        // CheckoutAnalytics was built.
        CheckoutAnalytics { get<PaymentNotifier>().currentSession }
    }

    // Bound to the PaymentNotifier interface so the typed lookup in the lambda above resolves to
    // this single PaymentNotifierImpl.
    single<PaymentNotifier> {
        PaymentNotifierImpl(get())
    }

    // Definitions in this block exist only inside a scope linked to TarifficatorFlowActivity; each
    // new scope builds fresh instances, which are dropped when that scope closes.
    scope<TarifficatorFlowActivity> {
        scoped<TarifficatorEventsAnalytics> {
            TarifficatorEventsAnalyticsImpl(
                analytics = get(),
                flowAnalytics = get(),
                logger = get()
            )
        }
        scoped<TarifficatorCardBindingAnalytics> {
            TarifficatorCardBindingAnalyticsImpl(
                cardBindingAnalytics = get()
            )
        }
        // Its arguments are resolved by type when it is first built, so creating it also creates
        // any scoped analytics, router or holder it needs that does not exist yet in this scope.
        scoped<TarifficatorAnalytics> {
            TarifficatorAnalyticsImpl(
                analytics = get(),
                stateAnalytics = get(),
                activityProvider = get(),
                notifier = get(),
                router = get(),
                cardBindingAnalytics = get(),
                events = get(),
                flowContextHolder = get(),
                logger = get()
            )
        }
        scoped<TarifficatorRouter> { TarifficatorRouterImpl() }
        scoped<TarifficatorStateAnalytics> {
            TarifficatorStateAnalyticsImpl(
                uiState = get(),
                flowContextHolder = get(),
                eventsReporter = get(),
                timeProvider = get(),
                logger = get()
            )
        }
        // Because its dependencies are scoped, the coordinator works on the same state holder,
        // repository and interactor instances that other definitions in this activity scope
        // receive.
        scoped<TarifficatorCoordinator> {
            // pickContactsViewModel is passed as a Kotlin lazy, so that lookup runs only on the
            // first read of the value, not when the coordinator is created.
            TarifficatorCoordinatorImpl(
                flowContextStateHolder = get(),
                errorStateHolder = get(),
                uiState = get(),
                analytics = get(),
                upsaleRepository = get(),
                interactor = get(),
                startPaymentInteractor = get(),
                tarifficatorRouter = get(),
                pickContactsViewModel = lazy { get() },
                familyInvitationRepository = get(),
                logger = get(),
            )
        }
        // One Gson per activity scope, shared by everything in the scope that asks for Gson.
        scoped { Gson() }
        // Reads resultRouter from the scoped PlusPayDependencies declared just below; the later
        // declaration is fine because lookup happens at first use.
        scoped<PaymentResultRouter> { get<PlusPayDependencies>().resultRouter }
        // Source for the platform-facing services bound in the following lines; since it is
        // scoped, every one of those bindings reads its property from the same object within one
        // activity scope.
        scoped { PlusPayDependencies(get()) }
        scoped<Router> { get<PlusPayDependencies>().router }
        scoped<ActivityBinder> { get<PlusPayDependencies>().activityBinder }
        scoped<PaymentMethodProvider> { get<PlusPayDependencies>().paymentMethodProvider }
        scoped<PaymentRepository> { get<PlusPayDependencies>().paymentRepository }
        scoped<PaymentStatusRouter> { get<PlusPayDependencies>().paymentStatusRouter }
        scoped<FlowContextRepository> { FlowContextRepositoryImpl() }
        scoped<UpsaleRepository> { UpsaleRepositoryImpl() }
        scoped<FlowContextStateHolder> { FlowContextStateHolderImpl() }
        scoped<FamilyInvitationRepository> { FamilyInvitationRepositoryImpl(get()) }
        scoped<ContactsCollectionRepository> { ContactsCollectionRepositoryImpl() }
        // This single scoped FlowContextHolder is later handed to ErrorScreenContentInteractorImpl
        // under two parameter names.
        scoped<FlowContextHolder> { FlowContextHolderImpl(get()) }
        // Each named argument is resolved by its declared type, so the StartPaymentInteractor
        // built here is the same scoped instance the coordinator receives.
        scoped<StartPaymentInteractor> {
            StartPaymentInteractorImpl(
                flowContextStateHolder = get(),
                flowContextHolder = get(),
                paymentMethodProvider = get(),
                onboardingProvider = get(),
                controllerOptionsProvider = get(),
            )
        }
        scoped<FlowContextRouter> { FlowContextRouterImpl() }
        scoped<PaymentStartGateway> { PaymentStartGatewayImpl(get()) }
        scoped<FlowContextInteractor> { FlowContextInteractorImpl(get(), get()) }
        scoped<ErrorRepository> { ErrorRepositoryImpl() }
        scoped<ErrorCache> { ErrorCacheImpl() }
        // Built from four scoped repositories, so it shares those instances with the coordinator
        // and the error screen interactor rather than holding its own copies.
        scoped<PlusPayUiRepository> {
            PlusPayUiRepositoryImpl(
                errorRepository = get(),
                flowContextRepository = get(),
                contactsCollectionRepository = get(),
                familyInvitationRepository = get(),
            )
        }
        scoped<PlusPayUiEventSource> { PlusPayUiEventSourceImpl() }
        scoped<PlusPayUiStateHolder> { PlusPayUiStateHolderImpl(get()) }
        scoped<PlusPayUiStore> { PlusPayUiStoreImpl(get(), get()) }
        // Both holder parameters receive the one scoped FlowContextHolder. storeEventFlow is the
        // events property of the scoped event source, so the interactor observes exactly what that
        // source emits.
        scoped<ErrorScreenContentInteractor> {
            ErrorScreenContentInteractorImpl(
                flowContextRepository = get(),
                errorRepository = get(),
                forceSelectContactsScreenHolder = get<FlowContextHolder>(),
                forceUpsaleHolder = get<FlowContextHolder>(),
                storeEventFlow = get<PlusPayUiEventSource>().events,
            )
        }
        scoped<ErrorStateHolder> { ErrorStateHolderImpl() }
        scoped<ErrorRouter> { ErrorRouterImpl() }
        // The three family web helpers take no constructor arguments and are shared per activity
        // scope.
        scoped { FamilyWebCommandHandler() }
        scoped { FamilyWebUrlBuilder() }
        scoped { FamilyWebMessageParser() }
        // A plain scoped instance, so every request for PlusPayUiState within one activity scope
        // gets the same object.
        scoped { PlusPayUiState() }
        scoped { FamilyWebConfig() }
        scoped<ContactsStateHolder> { ContactsStateHolderImpl() }
        scoped<ContactsRepository> { ContactsRepositoryImpl() }
        // factory, unlike scoped, builds a new CheckoutStateStoreImpl on every lookup. Each
        // CheckoutViewModel therefore gets its own store, while the error holder and payment
        // repository inside it stay the shared scoped ones.
        factory<CheckoutStateStore> {
            CheckoutStateStoreImpl(
                errorStateHolder = get(),
                paymentRepository = get(),
                router = get()
            )
        }
        // Koin creates viewModel definitions through the Android ViewModel mechanism, so one
        // instance survives configuration changes of its owner; the screen view models it takes
        // are resolved by get() inside this definition.
        viewModel {
            TarifficatorFlowViewModel(
                fillStateHolderUseCase = get(),
                logger = get(),
                coordinator = get(),
                repository = get(),
                restartUseCase = get(),
                silentViewModel = get(),
                upsaleViewModel = get(),
                familyViewModel = get(),
                contactsViewModel = get(),
                errorViewModel = get(),
            )
        }
        // Takes the same four dependencies as FamilyViewModel, but through its constructor rather
        // than by property assignment.
        viewModel {
            FamilyToolbarViewModel(
                router = get(),
                errorStateHolder = get(),
                uiState = get(),
                mapper = get(),
            )
        }
        viewModel {
            CheckoutViewModel(
                errorStateHolder = get(),
                stateStore = get(),
                switcherInteractor = get(),
                uiStateMapper = get(),
                paymentRepository = get(),
                flowContextStateHolder = get(),
            )
        }
        // View models built with no arguments get their dependencies by property assignment inside
        // apply. That block runs before Koin returns the instance, so the properties are set
        // before any caller can use the view model.
        viewModel {
            SilentViewModel().apply {
                useCase = get()
            }
        }
        viewModel {
            UpsaleViewModel().apply {
                uiStateFactory = get()
                upsaleRepository = get()
                tarifficatorRouter = get()
            }
        }
        viewModel {
            FamilyViewModel().apply {
                router = get()
                errorStateHolder = get()
                uiState = get()
                mapper = get()
            }
        }
        // Each of the five properties is resolved by its declared type from this activity scope at
        // the moment the definition runs.
        viewModel {
            ContactsViewModel().apply {
                stateHolder = get()
                repository = get()
                useCase = get()
                router = get()
                contactsCollectionRepository = get()
            }
        }
        // Bound explicitly as ContactsUseCase, so lookups for that interface reach
        // ContactsUseCaseImpl; mapper is set after construction like the view models around it.
        viewModel<ContactsUseCase> {
            ContactsUseCaseImpl().apply { mapper = get() }
        }
        // Like the other screen view models, ErrorViewModel is constructed empty and then filled;
        // both properties come from this activity scope when the definition runs.
        viewModel {
            ErrorViewModel().apply {
                stateHolder = get()
                screenInteractor = get()
            }
        }
    }
}

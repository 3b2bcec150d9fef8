/*
 * Implements the tarifficator payment dependency contract for one TarifficatorPaymentActivity by
 * backing each getter with its own memoized Lazy holder. Nothing is looked up when the object is
 * built. A holder resolves its type on its first read and then returns that same instance for as
 * long as this object lives. Holders that go through activity.scope follow the activity's Koin
 * scope, while the rest come from the application-wide Koin container. Holders do not read one
 * another, so the getters may be called in any order.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import aw0.FamilyWebConfig
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.PlusPayUiState
import bw0.DefaultUiCameraModeViewImpl
import bw0.FlowCoordinator
import bw0.TarifficatorPaymentDependencies
import dw0.PaymentUiStateMapper
import fw0.PayToolbarRouter
import gn0.AnalyticsSender
import l41.s_2
import com.yandex.plus.core.account.UserState
import mw0.UserStateHolder
import nv0.CurrencyFormatter
import com.yandex.plus.core.paytrace.PaymentTrace
import xs0.OrderRepository
import xs0.PaymentSettings
import xs0.PurchaseOptionsProvider
import xs0.Router
import xs0.TarifficatorCardBindingAnalytics
import yv0.PayUiUserService
import yv0.PaymentMethodProvider
import yv0.PaymentMethodsInteractor
import zv0.PlusPayConfig
import zv0.UrlLauncher

// Resolves each dependency lazily, either from the activity's Koin scope or from the global Koin instance.
internal class KoinTarifficatorPaymentDependencies(activity: TarifficatorPaymentActivity) : TarifficatorPaymentDependencies {
    /**
     * Resolved from the activity's scope rather than globally, so each activity gets its own
     * coordinator. After the first read, the instance stays cached here even if the scope later
     * changes.
     */
    private val lazyFlowCoordinator: Lazy<FlowCoordinator> = lazy { activity.scope.get<FlowCoordinator>() }

    /**
     * Kotlin's lazy defaults to synchronized mode, so even if several threads make the first read
     * at once, the Koin lookup runs a single time.
     */
    private val lazyPlusPayConfig: Lazy<PlusPayConfig> = lazy { activity.getKoin().get<PlusPayConfig>() }

    private val lazyPaymentMethodProvider: Lazy<PaymentMethodProvider> = lazy { activity.scope.get<PaymentMethodProvider>() }

    private val lazyPayUiUserService: Lazy<PayUiUserService> = lazy { activity.getKoin().get<PayUiUserService>() }

    private val lazyUrlLauncher: Lazy<UrlLauncher> = lazy { activity.getKoin().get<UrlLauncher>() }

    private val lazyPayToolbarRouter: Lazy<PayToolbarRouter> = lazy { activity.getKoin().get<PayToolbarRouter>() }

    private val lazyPaymentMethodsInteractor: Lazy<PaymentMethodsInteractor> = lazy { activity.scope.get<PaymentMethodsInteractor>() }

    private val lazyAnalyticsSender: Lazy<AnalyticsSender> = lazy { activity.getKoin().get<AnalyticsSender>() }

    /**
     * This property is named as config but holds a DefaultUiCameraModeViewImpl. paymentConfig()
     * hands that object out unchanged.
     */
    private val lazyPaymentConfig: Lazy<DefaultUiCameraModeViewImpl> = lazy { activity.getKoin().get<DefaultUiCameraModeViewImpl>() }

    private val lazyUiStateMapper: Lazy<PaymentUiStateMapper> = lazy { activity.getKoin().get<PaymentUiStateMapper>() }

    /**
     * Like the other activity.scope holders, this order repository is shared only with code
     * resolving from the same activity scope.
     */
    private val lazyOrderRepository: Lazy<OrderRepository> = lazy { activity.scope.get<OrderRepository>() }

    private val lazyPaymentSettings: Lazy<PaymentSettings> = lazy { activity.scope.get<PaymentSettings>() }

    private val lazyCardBindingAnalytics: Lazy<TarifficatorCardBindingAnalytics> = lazy { activity.scope.get<TarifficatorCardBindingAnalytics>() }

    private val lazyPurchaseOptionsProvider: Lazy<PurchaseOptionsProvider> = lazy { activity.scope.get<PurchaseOptionsProvider>() }

    private val lazyRouter: Lazy<Router> = lazy { activity.scope.get<Router>() }

    private val lazyPlusPayUiState: Lazy<PlusPayUiState> = lazy { activity.getKoin().get<PlusPayUiState>() }

    private val lazyFamilyWebConfig: Lazy<FamilyWebConfig> = lazy { activity.getKoin().get<FamilyWebConfig>() }

    private val lazyCurrencyFormatter: Lazy<CurrencyFormatter> = lazy { activity.getKoin().get<CurrencyFormatter>() }

    /**
     * Only the holder itself is cached here. The flow is read from it again on each
     * userStateFlow() call.
     */
    private val lazyUserStateHolder: Lazy<UserStateHolder> = lazy { activity.getKoin().get<UserStateHolder>() }

    /**
     * Reading this forces the activity's own lazy trace on first use. Nothing is read until
     * paymentTrace() is first called.
     */
    private val lazyTrace: Lazy<PaymentTrace> = lazy { activity.trace }

    /**
     * The first call resolves UserStateHolder. Every call then returns whatever the holder's
     * userStateFlow property yields at that moment, rather than a copy taken once.
     */
    override fun userStateFlow(): s_2<UserState> {
        return this.lazyUserStateHolder.value.userStateFlow
    }

    override fun plusPayConfig(): PlusPayConfig {
        return this.lazyPlusPayConfig.value
    }

    override fun familyWebConfig(): FamilyWebConfig {
        return this.lazyFamilyWebConfig.value
    }

    /**
     * Returns the scope-bound PaymentMethodsInteractor under the name paymentMethodsSource.
     * Because the interactor is cached, repeated calls give the same instance.
     */
    override fun paymentMethodsSource(): PaymentMethodsInteractor {
        return this.lazyPaymentMethodsInteractor.value
    }

    override fun urlLauncher(): UrlLauncher {
        return this.lazyUrlLauncher.value
    }

    override fun payToolbarRouter(): PayToolbarRouter {
        return this.lazyPayToolbarRouter.value
    }

    override fun formatter(): CurrencyFormatter {
        return this.lazyCurrencyFormatter.value
    }

    override fun paymentConfig(): DefaultUiCameraModeViewImpl {
        return this.lazyPaymentConfig.value
    }

    /**
     * Returns the same PaymentTrace object on every call, because the holder keeps the value read
     * from activity.trace on the first call.
     */
    override fun paymentTrace(): PaymentTrace {
        return this.lazyTrace.value
    }

    override fun router(): Router {
        return this.lazyRouter.value
    }

    override fun purchaseOptions(): PurchaseOptionsProvider {
        return this.lazyPurchaseOptionsProvider.value
    }

    override fun settings(): PaymentSettings {
        return this.lazyPaymentSettings.value
    }

    override fun paymentMethodProvider(): PaymentMethodProvider {
        return this.lazyPaymentMethodProvider.value
    }

    override fun plusPayUiState(): PlusPayUiState {
        return this.lazyPlusPayUiState.value
    }

    /**
     * Because the coordinator is scope-bound, two instances of this class built over the same
     * activity scope share one coordinator.
     */
    override fun flowCoordinator(): FlowCoordinator {
        return this.lazyFlowCoordinator.value
    }

    override fun orders(): OrderRepository {
        return this.lazyOrderRepository.value
    }

    override fun analytics(): AnalyticsSender {
        return this.lazyAnalyticsSender.value
    }

    /**
     * The mapper comes from the global container, so activities resolving it there can share one
     * instance, depending on how it is declared.
     */
    override fun uiStateMapper(): PaymentUiStateMapper {
        return this.lazyUiStateMapper.value
    }
}

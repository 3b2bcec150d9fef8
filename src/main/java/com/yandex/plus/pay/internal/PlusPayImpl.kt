/*
 * Acts as the payment SDK's entry point. The constructor's settings are packed into one SDK
 * component built by a factory, and each service property is created lazily from that component
 * the first time it is read. Offer loading, in-app and native payment sessions and the
 * subscription status all read from the same component. A main-dispatcher scope forwards every
 * account change to it. Initialization order matters: the experiments setup runs first, the
 * component is built before the flag holders, and the account collector starts last, once both the
 * scope and the component exist.
 */
package com.yandex.plus.pay.internal

import android.content.Context
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.plus.core.account.UserState as PlusAccount
import benchmark.Benchmarker
import com.yandex.plus.core.featureflags.PlusCommonFlags
import com.yandex.plus.core.featureflags.PlusFlagsHolder
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.common.internal.featureflags.PlusPayFlags
import com.yandex.plus.pay.internal.di.PlusPaySdkComponentFactory
import com.yandex.plus.pay.internal.feature.contacts.PlusPayCollectContactsServiceImpl
import com.yandex.plus.pay.internal.feature.family.PlusPayFamilyServiceImpl
import com.yandex.plus.pay.internal.feature.inapp.google.GooglePaymentSession
import com.yandex.plus.pay.internal.feature.mailing.PlusPayMailingAdsAgreementServiceImpl
import com.yandex.plus.pay.internal.feature.native_.NativePaymentSessionImpl
import com.yandex.plus.pay.internal.feature.offers.PlusPayOffersServiceImpl
import com.yandex.plus.pay.internal.feature.payment.PlusTarifficatorService
import com.yandex.plus.pay.internal.feature.payment.PlusTarifficatorServiceImpl
import com.yandex.plus.pay.internal.feature.payment.PlusTarifficatorServiceInternalImpl
import com.yandex.plus.pay.internal.feature.upsale.PlusPayUpsaleServiceImpl
import com.yandex.plus.pay.internal.feature.user.PlusPayUserServiceImpl
import contacts.ContactsApi
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import experiments.ExperimentsManager
import experiments.Zen
import family.PlusPayFamilyService
import geo.GeoLocation
import geo.GeoLocationProvider
import geoimpl.StateFlowGeoLocationProvider
import googlestore.PlusPayGoogleStoreService
import googlestoreimpl.GoogleStoreServiceImpl
import hostconfig.HostConfig
import billing.InAppPaymentSession
import interactor.GoogleConfigInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.StateFlow
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.LogTag
import mailing.PlusPayMailingAdsAgreementService
import metrica.LocationProvider
import metrica.MetricaIdsProvider
import metrica.MetricaSessionControllerProvider
import metrica.SensitiveChecker
import nativesession.NativePaymentSession
import offers.PlusPayOffersService
import okhttp3.OkHttpClient
import partners.LinkPartnerAccountsServiceImpl
import partners.PlusPayLinkPartnerAccountsService
import payapi.PassportAuthHeaderProvider
import payapi.TarifficatorApiProviderFactory
import payexperiments.PlusPayExperimentsConfig
import com.yandex.plus.pay.internal.PlusPayInternal
import payinternal.PlusPayInternalConfig
import com.yandex.plus.core.paytrace.PaymentTrace as PlusPayTrace
import balance.BalanceService as PlusPointsBalanceService
import points.PlusPointsBalanceServiceImpl
import presets.PresetsInventory
import sdkcomponent.PlusPayInternalConfigImpl
import sdkcomponent.PlusPaySdkComponent
import tarifficator.PlusPayTarifficatorService
import tarifficatoranalytics.TarifficatorEventsAnalytics
import tarifficatoranalyticsimpl.TarifficatorEventsAnalyticsImpl
import transaction.PaymentMethodSelectorStrategy
import transactionoffer.TransactionOfferService
import transactionpayment.TransactionPaymentService
import upsale.PlusPayUpsaleService
import userdomain.PlusPayUserService
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Implements both the public and the internal SDK interfaces. Most constructor parameters are
 * plain parameters, not fields, so they are captured only by the initializers and lazy blocks that
 * read them.
 */
internal class PlusPayImpl(
    serviceName: String,
    serviceLibVersion: String,
    serviceChannel: String,
    clientSource: String,
    clientSubSource: String,
    applicationDetailsProvider: ApplicationDetailsProvider,
    hostConfig: HostConfig,
    context: Context,
    instanceName: String,
    environment: String,
    okHttpClientBuilder: OkHttpClient.Builder,
    tarifficatorApiProviderFactory: TarifficatorApiProviderFactory,
    accountStateFlow: StateFlow<PlusAccount>,
    geoLocationStateFlow: StateFlow<GeoLocation>,
    passportAuthHeaderProvider: PassportAuthHeaderProvider,
    logger: Logger,
    avatarUrlSizes: List<Long>,
    paymentMethodSelectorStrategy: PaymentMethodSelectorStrategy,
    brandType: PlusSdkBrandType,
    applicationVersion: String,
    presetsInventory: PresetsInventory,
    metricaIdsProvider: MetricaIdsProvider,
    sensitiveChecker: SensitiveChecker,
    metricaSessionControllerProvider: MetricaSessionControllerProvider,
    locationProvider: LocationProvider,
    isOffersSdkCollectDeviceId: () -> Boolean,
    screenRotationDisabled: () -> Boolean,
    benchmarker: Benchmarker,
    private val dispatchersProvider: PlusDispatchersProvider,
) : PlusPay,
    PlusPayInternal {

    init {
        // This is the first eager initializer, so the experiments setup finishes before the SDK
        // component is created further down.
        Zen.setup(context, PlusPayExperimentsConfig, avatarUrlSizes, dispatchersProvider.mainDispatcher)
    }

    /**
     * Reads the tarifficatorService property, so the first access to this service also creates the
     * tarifficator service if it does not exist yet.
     */
    override val upsaleService: PlusPayUpsaleService by lazy {
        PlusPayUpsaleServiceImpl(
            sdkComponent.service.upsaleApi.value,
            sdkComponent.service.familyOffersApi.value,
            logger,
            tarifficatorService,
        )
    }

    override val offersService: PlusPayOffersService by lazy {
        // Receives getDefaultTrace as a function reference instead of a trace object, so the
        // service can ask for a new trace whenever it needs one.
        PlusPayOffersServiceImpl(sdkComponent.service.offersApi.value, logger, ::getDefaultTrace)
    }

    override val googleStoreService: PlusPayGoogleStoreService by lazy {
        GoogleStoreServiceImpl(sdkComponent.service.accessTokensProvider.value, dispatchersProvider.ioDispatcher)
    }

    override val tarifficatorService: PlusPayTarifficatorService by lazy {
        // Both tarifficator services take the whole component rather than a single API, unlike the
        // other services, which take one API value.
        PlusTarifficatorServiceImpl(sdkComponent, logger, ::getDefaultTrace)
    }

    override val tarifficatorServiceInternal: PlusTarifficatorService by lazy {
        PlusTarifficatorServiceInternalImpl(sdkComponent, logger, ::getDefaultTrace)
    }

    override val userService: PlusPayUserService by lazy {
        PlusPayUserServiceImpl(sdkComponent.service.portalApi.value, logger)
    }

    override val familyService: PlusPayFamilyService by lazy {
        PlusPayFamilyServiceImpl(sdkComponent.service.familyMemberInvitationsApi.value, logger)
    }

    override val collectContactsService: ContactsApi by lazy {
        PlusPayCollectContactsServiceImpl(sdkComponent.service.collectContactsApi.value, logger)
    }

    override val linkPartnerAccountsService: PlusPayLinkPartnerAccountsService by lazy {
        LinkPartnerAccountsServiceImpl(sdkComponent.service.partnersLinkingApi.value)
    }

    override val plusPointsBalanceService: PlusPointsBalanceService by lazy {
        PlusPointsBalanceServiceImpl(sdkComponent.service.plusBalanceApi.value)
    }

    private val transactionOfferService by lazy {
        // Holds null when the component exposes no transaction API; the lazy delegate caches that
        // null like any other result, so the check runs only once.
        sdkComponent.transactions.transactionApi?.let { api ->
            TransactionOfferService(api, ::getDefaultTrace)
        }
    }

    private val transactionPaymentService by lazy {
        sdkComponent.transactions.transactionApi?.let { api ->
            TransactionPaymentService(api, ::getDefaultTrace)
        }
    }

    override val tarifficatorAnalyticsService: TarifficatorEventsAnalytics by lazy {
        // Every analytics value is read once, at first access, and kept inside the created
        // instance; serviceChannel comes straight from the constructor.
        TarifficatorEventsAnalyticsImpl(
            serviceChannel,
            sdkComponent.analytics.getBuildNumber.value,
            sdkComponent.analytics.getConfigSalt.value,
            sdkComponent.analytics.getAppInfo.value,
            sdkComponent.analytics.getDeviceManufacturer.value,
            sdkComponent.analytics.getDeviceModel.value,
            sdkComponent.analytics.getAppLibVersion.value,
            sdkComponent.analytics.enableAnalytics.value,
        )
    }

    override val mailingAdsAgreementService: PlusPayMailingAdsAgreementService by lazy {
        PlusPayMailingAdsAgreementServiceImpl(sdkComponent.service.mailingAdsAgreementApi.value, logger)
    }

    override val experimentsManager: ExperimentsManager by lazy {
        // The lazy body dereferences sdkComponent. The factory also receives this property as a
        // reference, so the manager can be read only after sdkComponent has been assigned.
        sdkComponent.experimentsManagerComponent.experimentsManager()
    }

    /**
     * Collection started on this scope runs on the main dispatcher; no Job is given, so
     * CoroutineScope adds one.
     */
    private val scope: CoroutineScope = CoroutineScope(dispatchersProvider.mainDispatcher)

    /**
     * The first read of this provider happens while sdkComponent is being built, which turns the
     * geo state flow into a provider before the factory call.
     */
    private val geoLocationProvider: GeoLocationProvider by lazy { StateFlowGeoLocationProvider(geoLocationStateFlow) }

    /**
     * The function references are handed to the factory unresolved. getActualPayFlags reads
     * payFlagsHolder, which is assigned only after this line, so that reference works once
     * construction has passed the flag holders. The cast throws ClassCastException if the factory
     * returns another type.
     */
    private val sdkComponent = PlusPaySdkComponentFactory.create(
        serviceName,
        serviceLibVersion,
        serviceChannel,
        clientSource,
        clientSubSource,
        instanceName,
        environment,
        brandType,
        applicationVersion,
        avatarUrlSizes,
        applicationDetailsProvider,
        hostConfig,
        context,
        okHttpClientBuilder,
        tarifficatorApiProviderFactory,
        ::getSubscriptionStatus,
        ::experimentsManager,
        accountStateFlow,
        geoLocationProvider,
        passportAuthHeaderProvider,
        logger,
        paymentMethodSelectorStrategy,
        ::getActualPayFlags,
        dispatchersProvider,
        presetsInventory,
        metricaIdsProvider,
        sensitiveChecker,
        metricaSessionControllerProvider,
        locationProvider,
        isOffersSdkCollectDeviceId,
        screenRotationDisabled,
        benchmarker,
    ) as PlusPaySdkComponent

    /**
     * The header flow is passed as a lambda rather than being read here, so building the holder
     * does not itself touch the lazy experiments manager.
     */
    private val commonFlagsHolder = PlusFlagsHolder<PlusCommonFlags>(
        PlusCommonFlags.Companion::DEFAULT,
        { experimentsManager.extraHeadersFlow },
        null,
    )

    /**
     * Supplies the flags returned by getActualPayFlags, which the SDK component receives as a
     * function reference.
     */
    private val payFlagsHolder = PlusFlagsHolder<PlusPayFlags>(
        PlusPayFlags.Companion::DEFAULT,
        { experimentsManager.extraHeadersFlow },
        null,
    )

    /**
     * Placed after scope and sdkComponent on purpose: initializers run in declaration order, and
     * collecting earlier would find both fields still unset.
     */
    init {
        // Every account change is handed over to the SDK component.
        accountStateFlow.collectInScope(scope, ::handleUserUpdate)
    }

    override val config: PlusPayInternalConfig
        get() {
            // Every read of config builds a new object. Most values are copied from the
            // component's common parameters; the HTTP client, logger and experiments manager are
            // taken from the component at the time of the call.
            val component = sdkComponent
            val params = component.commonParams
            return PlusPayInternalConfigImpl(
                params.serviceName,
                params.serviceLibVersion,
                params.serviceChannel,
                params.clientSource,
                params.clientSubSource,
                params.instanceName,
                params.environment,
                params.brandType,
                params.applicationVersion,
                params.avatarUrlSizes,
                params.context,
                params.applicationDetailsProvider,
                params.accountStateFlow,
                params.geoLocationProvider,
                params.hostConfig,
                params.dispatchersProvider,
                params.presetsInventory,
                params.metricaIdsProvider,
                params.sensitiveChecker,
                params.metricaSessionControllerProvider,
                params.locationProvider,
                params.isOffersSdkCollectDeviceId,
                params.screenRotationDisabled,
                params.benchmarker,
                component.experimentsManagerComponent.okHttpClient(),
                component.plusPayAnalytics.logger,
                component.experimentsManagerComponent.experimentsManager(),
            )
        }

    /**
     * Both info objects are created once per instance, and their lambdas return the captured
     * constructor values, so repeated calls return the same objects.
     */
    private val brandInfo = PlusPayInternal.BrandInfo { brandType }

    private val sdkInfo = PlusPayInternal.SdkInfo { serviceLibVersion }

    override fun brandInfo(): PlusPayInternal.BrandInfo = brandInfo

    override fun sdkInfo(): PlusPayInternal.SdkInfo = sdkInfo

    /**
     * Exposes the component's tarifficator as the composite offers provider; it reads the
     * tarifficator value on each call.
     */
    override fun compositeOffersProvider(): PlusPay.CompositeOffersProvider = sdkComponent.service.tarifficator.value

    override fun googleBillingConfigProvider(): GoogleConfigInteractor = sdkComponent.service.googleConfigInteractor.value

    // Logger of the SDK component; the lazy services above get the constructor's logger instead.
    val logger: Logger
        get() = sdkComponent.plusPayAnalytics.logger

    /**
     * Returns the offers from the component's offers interactor. A PlusPayException is rethrown
     * unchanged, a plain coroutine cancellation propagates, and any other failure, a timeout
     * included, is logged and wrapped in PlusPayUnexpectedException.
     */
    override suspend fun getOffers(
        option: String,
        params: PlusPayAnalyticsParams,
        paymentMethodTypes: List<String>,
        forceRefresh: Boolean,
        traceContext: PlusPayTrace?,
    ): PlusPayOffers {
        // Inside methods, logger resolves to the component's logger property, not to the
        // constructor parameter.
        logger.log(LogTag.SDK, "$this.getOffers($option, ${params.toLogString()}, $paymentMethodTypes, $forceRefresh)")
        // A timeout is reported like any other failure, a plain cancellation is passed through.
        val result: Result<PlusPayOffers> = try {
            // When the caller gives no trace, a new one is created for this request only.
            Result.success(
                sdkComponent.service.offersInteractor.value.getOffers(
                    option,
                    params,
                    paymentMethodTypes,
                    forceRefresh,
                    traceContext ?: getDefaultTrace(),
                )
            )
        } catch (e: TimeoutCancellationException) {
            // This catch has to come before the CancellationException one, because
            // TimeoutCancellationException is a subclass of it and would otherwise be rethrown as
            // a cancellation.
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Success and failure are handled after the try block, so logging and wrapping are not
        // themselves inside the catch clauses.
        return result.fold(
            onSuccess = { offers ->
                logger.log(
                    LogTag.SDK,
                    "$this.getOffers($option, ${params.toLogString()}, $paymentMethodTypes, $forceRefresh) = $offers",
                )
                offers
            },
            onFailure = { error ->
                if (error is PlusPayException) {
                    // For example, a TimeoutCancellationException caught above is not a
                    // PlusPayException, so it skips this branch and reaches the caller as
                    // PlusPayUnexpectedException.
                    throw error
                }
                logger.error(LogTag.ERROR, "Unexpected error", error)
                throw PlusPayUnexpectedException(error)
            },
        )
    }

    /**
     * Builds a new Google billing session on every call and returns it without starting any work
     * itself; the session receives the main dispatcher.
     */
    override fun startInAppPayment(
        option: PurchaseOption,
        params: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        syncTypes: Set<SyncType>,
        traceContext: PlusPayTrace?,
    ): InAppPaymentSession {
        val component = sdkComponent
        // A missing trace is replaced by a new one, so each session started without a trace gets
        // its own.
        val trace = traceContext ?: getDefaultTrace()
        // The session pulls its collaborators from the component at the moment it is started: the
        // store is reached through the billing facade.
        val session = GooglePaymentSession(
            option,
            params,
            purchaseSessionId,
            component.service.billingFacade.value,
            component.service.googleReceiptRepository.value,
            component.service.subscriptionSyncInteractor.value,
            component.service.syncSubscriptionsInteractor(),
            component.plusPayAnalytics.logger,
            syncTypes,
            trace,
            dispatchersProvider.mainDispatcher,
        )
        // Logged after construction, so the log line includes the created session.
        logger.log(
            LogTag.SDK,
            "$this.startInAppPayment($option, ${params.toLogString()}, $purchaseSessionId, $syncTypes) = $session",
        )
        return session
    }

    /**
     * Mirrors startInAppPayment, but the session uses the native payment interactor, layer
     * analytics and the experiments manager, and it runs on the IO dispatcher instead of the main
     * one.
     */
    override fun startNativePayment(
        option: PurchaseOption,
        paymentMethodId: String,
        params: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        syncTypes: Set<SyncType>,
        traceContext: PlusPayTrace?,
    ): NativePaymentSession {
        val component = sdkComponent
        val trace = traceContext ?: getDefaultTrace()
        val session = NativePaymentSessionImpl(
            option,
            paymentMethodId,
            params,
            purchaseSessionId,
            syncTypes,
            component.service.nativePaymentInteractor.value,
            component.service.syncSubscriptionsInteractor(),
            component.plusPayAnalytics.logger,
            component.plusPayAnalytics.layersAnalytics,
            component.experimentsManagerComponent.experimentsManager(),
            trace,
            dispatchersProvider.ioDispatcher,
        )
        logger.log(
            LogTag.SDK,
            "$this.startNativePayment($option, $paymentMethodId, ${params.toLogString()}, $purchaseSessionId, $syncTypes) = $session",
        )
        return session
    }

    /**
     * Maps the user state from the experiments component onto SubscriptionStatus. The feature list
     * is checked before hasPlus.
     */
    override fun getSubscriptionStatus(): SubscriptionStatus {
        logger.log(LogTag.SDK, "$this.getSubscriptionStatus()")

        val userStatus = sdkComponent.experimentsManagerComponent.subscriptionStatus.value.getUserState()

        // Examples: a null state gives UNKNOWN; a state with an empty features list gives
        // NO_SUBSCRIPTION without ever calling hasPlus; a non-empty list where hasPlus is false
        // also gives UNKNOWN.
        val status = if (userStatus == null) {
            SubscriptionStatus.UNKNOWN
        } else if (userStatus.features.isEmpty()) {
            SubscriptionStatus.NO_SUBSCRIPTION
        } else if (userStatus.hasPlus()) {
            SubscriptionStatus.SUBSCRIPTION_PLUS
        } else {
            SubscriptionStatus.UNKNOWN
        }
        logger.log(LogTag.SDK, "$this.getSubscriptionStatus() = $status")
        return status
    }

    /**
     * Passed to the SDK component as a function reference, so each call returns whatever the pay
     * flag holder reports at that moment.
     */
    private fun getActualPayFlags(): PlusPayFlags {
        return payFlagsHolder.getActualFlags()
    }

    /**
     * Creates a new trace bound to the IO dispatcher on every call. Several services receive this
     * method as a function reference, and every request without a trace of its own falls back to
     * it.
     */
    fun getDefaultTrace(): PlusPayTrace {
        return PlusPayTrace.create(dispatchersProvider.ioDispatcher)
    }

    /**
     * Called by the account collector on the main-dispatcher scope for each emitted account, and
     * passes the account to the component's user update handler.
     */
    private suspend fun handleUserUpdate(account: PlusAccount) {
        sdkComponent.service.userUpdateHandler.value.onUserUpdated(account)
    }
}

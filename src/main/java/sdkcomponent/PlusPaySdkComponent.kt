/*
 * Holds the pay SDK's dependencies in six groups and builds payment sessions from them on request.
 * Most services sit behind Kotlin Lazy, so each is created on its first value read and reused
 * after that. A card payment gets a new invoice interactor over the operations API and a native
 * controller. A Google Play payment gets a legacy in-app controller with a factory for Google Play
 * sessions. Both paths pass the same subscription reset interactor, experiments manager and
 * dispatchers, and wrap the shared logger in a new TarifficatorAnalytics; mobile-operator and
 * silent payments throw.
 */
package sdkcomponent

import analytics.InternalAnalytics
import android.content.Context
import benchmark.Benchmarker
import billing.BillingFacade
import cache.ResetCacheInteractor
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.di.PlusSdkComponent
import com.yandex.plus.pay.internal.feature.inapp.google.GooglePaymentSession
import com.yandex.plus.pay.internal.feature.inapp.google.GooglePaymentSessionInteractor
import com.yandex.plus.pay.internal.feature.native_.DefaultNativePaymentInteractor
import com.yandex.plus.pay.internal.feature.payment.inapp.LegacyTarifficatorInAppPaymentController
import com.yandex.plus.pay.internal.feature.payment.inapp.TarifficatorInAppPaymentSession
import com.yandex.plus.pay.internal.feature.payment.native_.TarifficatorNativePaymentControllerImpl
import com.yandex.plus.pay.internal.feature.payment.native_.TarifficatorNativePaymentSession
import analytics.TarifficatorAnalytics
import analytics.TarifficatorDiagnostic
import diagnostic.SubscriptionsApiDiagnostic
import invoices.InvoiceInteractor
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import experiments.ExperimentsManager
import com.yandex.plus.pay.internal.feature.payment.PaymentOption
import geo.GeoLocationProvider
import hostconfig.HostConfig
import interactor.GoogleConfigInteractor
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import mailing.PlusPayMailingAdsAgreementService
import metrica.LocationProvider
import metrica.MetricaIdsProvider
import metrica.MetricaSessionControllerProvider
import metrica.SensitiveChecker
import offersapi.OffersInteractor
import okhttp3.OkHttpClient
import points.PlusBalanceApi
import presets.PresetsInventory
import receipt.GoogleReceiptRepository
import repository.PartnerAccountRepository
import upsale.UpsaleRepository
import com.yandex.plus.pay.PlusPay
import sync.SubscriptionSyncInteractor
import silentpayment.SilentPaymentSession
import contacts.CollectContactsInteractor
import tarifficator.MediaBillingTarifficator
import transaction.TransactionApi
import contacts.FamilyInviteInteractor
import userdomain.UserInfoInteractor
import userdomain.UserRepository

/**
 * The pay SDK's parts for one PlusPay, built by PlusPaySdkComponentFactory from its configuration. Of the composite-offer
 * payments (the pay UI's tarifficator flow) this build serves the card and the Google Play payment; starting another one fails.
 */
internal class PlusPaySdkComponent(
    val service: Service,
    val experimentsManagerComponent: ExperimentsManagerComponent,
    val plusPayAnalytics: PlusPayAnalytics,
    val commonParams: CommonParams,
    val transactions: Transactions,
    val analytics: Analytics,
) : PlusSdkComponent {
    /**
     * Backend interactors and repositories. All but the subscription reset interactor are Lazy, so
     * each is built only when something reads its value, and it then returns that same instance
     * for the component's life.
     */
    class Service(
        val offersInteractor: Lazy<OffersInteractor>,
        val nativePaymentInteractor: Lazy<DefaultNativePaymentInteractor>,
        val billingFacade: Lazy<BillingFacade>,
        val googleConfigInteractor: Lazy<GoogleConfigInteractor>,
        val userUpdateHandler: Lazy<UserUpdateHandler>,
        val tarifficator: Lazy<MediaBillingTarifficator>,
        private val syncSubscriptions: ResetCacheInteractor,
        val operationsApi: Lazy<ExternalMediaBillingApi>,
        /** The plus backend's upsale after a purchase. */
        val upsaleApi: Lazy<UpsaleRepository>,
        val familyOffersApi: Lazy<PlusPay.CompositeOffersProvider>,
        val offersApi: Lazy<OffersInteractor>,
        val accessTokensProvider: Lazy<() -> String?>,
        val portalApi: Lazy<UserInfoInteractor>,
        val familyMemberInvitationsApi: Lazy<FamilyInviteInteractor>,
        val collectContactsApi: Lazy<CollectContactsInteractor>,
        val partnersLinkingApi: Lazy<PartnerAccountRepository>,
        val plusBalanceApi: Lazy<PlusBalanceApi>,
        val mailingAdsAgreementApi: Lazy<PlusPayMailingAdsAgreementService>,
        /** A Google Play purchase's check at the backend and the wait for its invoice. */
        val googleReceiptRepository: Lazy<GoogleReceiptRepository>,
        val subscriptionSyncInteractor: Lazy<SubscriptionSyncInteractor>,
    ) {
        /** After a payment: the user's subscriptions are read again. */
        fun syncSubscriptionsInteractor(): ResetCacheInteractor = syncSubscriptions
    }

    /**
     * Experiment settings and the HTTP client. The manager and the client are handed out through
     * functions, while the user repository stays Lazy.
     */
    class ExperimentsManagerComponent(
        val subscriptionStatus: Lazy<UserRepository>,
        private val experimentsManager: ExperimentsManager,
        private val okHttpClient: OkHttpClient,
    ) {
        /**
         * Returns the one manager the component was given; both payment paths pass it into their
         * controllers.
         */
        fun experimentsManager(): ExperimentsManager = experimentsManager

        /**
         * Returns the client as it was given; nothing here configures it.
         */
        fun okHttpClient(): OkHttpClient = okHttpClient
    }

    /**
     * The logger and the layered analytics. Each payment start wraps both in a new
     * TarifficatorAnalytics, and the logger on its own also feeds the diagnostics.
     */
    class PlusPayAnalytics(val logger: Logger, val layersAnalytics: InternalAnalytics)

    /** The configuration the component was built with. */
    class CommonParams(
        val serviceName: String,
        val serviceLibVersion: String,
        val serviceChannel: String,
        val clientSource: String,
        val clientSubSource: String,
        val instanceName: String,
        val environment: String,
        val brandType: PlusSdkBrandType,
        val applicationVersion: String,
        val avatarUrlSizes: List<Long>,
        val context: Context,
        val applicationDetailsProvider: ApplicationDetailsProvider,
        val accountStateFlow: StateFlow<UserState>,
        val geoLocationProvider: GeoLocationProvider,
        val hostConfig: HostConfig,
        val dispatchersProvider: PlusDispatchersProvider,
        val presetsInventory: PresetsInventory,
        val metricaIdsProvider: MetricaIdsProvider,
        val sensitiveChecker: SensitiveChecker,
        val metricaSessionControllerProvider: MetricaSessionControllerProvider,
        val locationProvider: LocationProvider,
        val isOffersSdkCollectDeviceId: () -> Boolean,
        val screenRotationDisabled: () -> Boolean,
        val benchmarker: Benchmarker,
    )

    /** The transactions backend; null where there is none. */
    class Transactions(val transactionApi: TransactionApi?)

    /** What the offer analytics are sent with. */
    class Analytics(
        val getBuildNumber: Lazy<String>,
        val getConfigSalt: Lazy<String>,
        val getAppInfo: Lazy<String>,
        val getDeviceManufacturer: Lazy<String>,
        val getDeviceModel: Lazy<String>,
        val getAppLibVersion: Lazy<String>,
        val enableAnalytics: Lazy<Boolean>,
    )

    /** Told each account the host signs in with (and the sign-out). */
    fun interface UserUpdateHandler {
        // A suspend function, so it can only be called from a coroutine and may suspend while it
        // reacts to the new account state.
        suspend fun onUserUpdated(account: UserState)
    }

    /**
     * Returns the benchmarker from the configuration, the same instance on each call.
     */
    fun benchmarker(): Benchmarker = commonParams.benchmarker

    /**
     * The first call creates the tarifficator through its Lazy; later calls get that same
     * instance.
     */
    override fun getCompositeOfferDetailsInteractor(): MediaBillingTarifficator = service.tarifficator.value

    /**
     * Builds a card payment for the offer with the payment method id from nativePaymentParams.
     * Each call builds its own invoice interactor, analytics, diagnostic and controller.
     */
    override fun startNativePayment(
        offer: PlusPayCompositeOffers.Offer,
        nativePaymentParams: PaymentOption.NativeParams,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        trace: PaymentTrace,
    ): SilentPaymentSession {
        // One logger serves the invoice diagnostic, the controller, its analytics and its
        // diagnostic, so all of one payment's logs go through it.
        val logger = plusPayAnalytics.logger
        // The same io dispatcher goes to both the invoice interactor and the controller; the main
        // dispatcher goes only to the controller.
        val io = commonParams.dispatchersProvider.ioDispatcher
        // A fresh invoice interactor per payment. Reading operationsApi.value here creates the
        // billing API on the first card payment if nothing has built it earlier.
        val invoices = InvoiceInteractor(service.operationsApi.value, SubscriptionsApiDiagnostic(logger), io)
        // The session wraps the controller built here. Most controller arguments are passed by
        // position, so their order must match the controller's constructor. The subscription reset
        // interactor is the Service's ready-made one, not a Lazy.
        return TarifficatorNativePaymentSession(
            TarifficatorNativePaymentControllerImpl(
                offer, nativePaymentParams.paymentMethodId, purchaseSessionId, true, paymentAnalyticsParams, invoices, logger,
                service.syncSubscriptionsInteractor(), TarifficatorAnalytics(plusPayAnalytics.layersAnalytics, logger),
                experimentsManagerComponent.experimentsManager(), TarifficatorDiagnostic(logger),
                commonParams.dispatchersProvider.mainDispatcher, io,
            ),
        )
    }

    /**
     * Builds a Google Play payment. The synchronize set goes to the controller, and trace is
     * captured into each Google Play session the factory below builds.
     */
    override fun startGooglePlayPayment(
        offer: PlusPayCompositeOffers.Offer,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        synchronize: Set<SyncType>,
        trace: PaymentTrace,
    ): SilentPaymentSession {
        // The logger goes to the controller and to each Google Play session built below.
        val logger = plusPayAnalytics.logger
        // The main dispatcher serves both the Google Play sessions and the controller; the io
        // dispatcher reaches only the controller.
        val main = commonParams.dispatchersProvider.mainDispatcher
        // The store's purchase and the backend's check of it run as a Google Play session; the controller resets the user's cache after.
        val purchases = GooglePaymentSessionInteractor { option, params, syncTypes ->
            GooglePaymentSession(
                option, params, purchaseSessionId, service.billingFacade.value, service.googleReceiptRepository.value,
                service.subscriptionSyncInteractor.value, {}, logger, syncTypes, trace, main,
            )
        }
        // The factory is not called here. The controller calls it with an option, params and sync
        // types, and each call builds a new GooglePaymentSession. That session reads the billing
        // facade, receipt repository and sync interactor lazies at that moment, and shares this
        // payment's purchaseSessionId and trace.
        return TarifficatorInAppPaymentSession(
            LegacyTarifficatorInAppPaymentController(
                offer, purchaseSessionId, paymentAnalyticsParams, synchronize, logger, purchases, service.syncSubscriptionsInteractor(),
                TarifficatorAnalytics(plusPayAnalytics.layersAnalytics, logger), experimentsManagerComponent.experimentsManager(),
                main, commonParams.dispatchersProvider.ioDispatcher,
            ),
        )
    }

    /**
     * Throws from unserved before any session exists; the Nothing result satisfies the declared
     * SilentPaymentSession type.
     */
    override fun startMobileOperatorPayment(
        offer: PlusPayCompositeOffers.Offer,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        trace: PaymentTrace,
    ): SilentPaymentSession = unserved(offer)

    /**
     * Throws the same way as a mobile-operator payment; the analytics parameters and the trace are
     * never read.
     */
    override fun startSilentPayment(
        offer: PlusPayCompositeOffers.Offer,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        trace: PaymentTrace,
    ): SilentPaymentSession = unserved(offer)

    /**
     * Returns Nothing, so every caller ends here with a PlusPayUnexpectedException. Its cause is
     * an UnsupportedOperationException whose message names the offer's positionId.
     */
    private fun unserved(offer: PlusPayCompositeOffers.Offer): Nothing =
        throw PlusPayUnexpectedException(UnsupportedOperationException("Composite offer payments are not in this build: ${offer.positionId}"))
}

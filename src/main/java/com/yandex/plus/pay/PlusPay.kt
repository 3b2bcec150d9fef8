/*
 * Defines the pay SDK's interface and a companion factory that builds PlusPayImpl from the host's
 * context, account flow, service names and metrics provider. All other dependencies are filled
 * with fixed values or stubs. PayLogger forwards the pay SDK's logging to PlusSdkLogger. The
 * account flow is read again on each auth header request, so the header follows the current
 * account.
 */
package com.yandex.plus.pay

import android.content.Context
import benchmark.Benchmarker
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.plus.core.config.Environment
import com.yandex.plus.home.PlusSdk
import geo.GeoLocation
import hostconfig.HostConfig
import kotlinx.coroutines.flow.MutableStateFlow
import metrica.LocationProvider
import metrica.MetricaSessionControllerProvider
import metricaapi.PlusMetricaProvider
import metrica.SensitiveChecker
import payapi.PassportAuthHeaderProvider
import payapi.TarifficatorApiProviderFactory
import presets.PresetsInventory
import ru.yandex.mobile.gasstations.R
import transaction.PaymentMethodSelectorStrategy
import billing.InAppPaymentSession
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.pay.internal.PlusPayImpl
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.SyncType
import interactor.GoogleConfigInteractor
import nativesession.NativePaymentSession
import offers.CompositeOffersFilter
import java.util.UUID

/** The pay SDK: offers, Google Play and card payments, and the subscription status. */
public interface PlusPay {

    /**
     * Suspends while fetching. forceRefresh and paymentTrace are simply handed to the
     * implementation.
     */
    public suspend fun getOffers(
        productId: String,
        analyticsParams: PlusPayAnalyticsParams,
        paymentMethodTypes: List<String>,
        forceRefresh: Boolean,
        paymentTrace: PaymentTrace?,
    ): PlusPayOffers

    public fun compositeOffersProvider(): CompositeOffersProvider

    public fun googleBillingConfigProvider(): GoogleConfigInteractor

    /**
     * Unlike getOffers, this returns a session object at once rather than suspending; the
     * payment's progress belongs to that session.
     */
    public fun startInAppPayment(
        purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        processId: UUID,
        syncType: Set<SyncType>,
        paymentTrace: PaymentTrace?,
    ): InAppPaymentSession

    /**
     * Differs from startInAppPayment in also taking the productId, and it returns a
     * NativePaymentSession.
     */
    public fun startNativePayment(
        purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        productId: String,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        processId: UUID,
        syncType: Set<SyncType>,
        paymentTrace: PaymentTrace?,
    ): NativePaymentSession

    /**
     * Not suspending, so it returns whatever status the implementation holds at the time of the
     * call.
     */
    public fun getSubscriptionStatus(): SubscriptionStatus

    /** Composite offers (tariff with options) for a product. */
    public interface CompositeOffersProvider {
        /**
         * preprocessOffersFn lets the caller rewrite the list of offers, for example filter or
         * reorder it, before the result is built. Unlike in getOffers, paymentTrace is not
         * nullable here.
         */
        public suspend fun getCompositeOffers(
            productId: String,
            needResolveBaseUrl: Boolean,
            analyticsParams: PlusPayAnalyticsParams,
            compositeOffersFilter: CompositeOffersFilter,
            preprocessOffersFn: (List<PlusPayCompositeOffers.Offer>) -> List<PlusPayCompositeOffers.Offer>,
            paymentTrace: PaymentTrace,
        ): PlusPayCompositeOffers
    }

    public companion object {
        /**
         * Passed to PlusPayImpl as the SDK's version.
         */
        private const val SDK_VERSION = "30.0.0"

        /**
         * The pay SDK for the host's account as the host names its service ([serviceName], [clientSource],
         * [clientSubSource]), logging through the plus SDK's logger,
         * taking the app's metrics ids from [metricaProvider]. Its backend is the plus backend (the system
         * property PlusSdk.BACKEND_URL_PROPERTY, else the string plus_backend_url); the host gives no position,
         * presets, metrics session, transactions backend or benchmarks.
         */
        public fun create(
            context: Context,
            accountStateFlow: StateFlow<UserState>,
            serviceName: String,
            clientSource: String,
            clientSubSource: String,
            metricaProvider: PlusMetricaProvider,
        ): PlusPay {
            // Used twice: passed whole to PlusPayImpl and read for "app_version"; a missing key
            // gives an empty version through orEmpty.
            val details = ApplicationDetailsProvider(context)
            // The SDK's metrics give its ids only: the pay SDK's own reporter key is not in this build.
            val metricaIds = metricaProvider.create(context, "", "PlusPay", "com.yandex.plus.pay", Environment.PRODUCTION, { false }, { false })
            // When the system property is set, it wins over the string resource. Each create call
            // makes a new OkHttpClient.Builder. The auth header provider reads
            // accountStateFlow.value on every call, so a token "abc" gives "OAuth abc", and no
            // token gives null. The location is a fixed flow of GeoLocation(null, null).
            return PlusPayImpl(
                serviceName, SDK_VERSION, "", clientSource, clientSubSource, details,
                HostConfig(System.getProperty(PlusSdk.BACKEND_URL_PROPERTY) ?: context.getString(R.string.plus_backend_url)),
                context, serviceName, Environment.PRODUCTION.name, OkHttpClient.Builder(), object : TarifficatorApiProviderFactory {},
                accountStateFlow, MutableStateFlow(GeoLocation(null, null)),
                PassportAuthHeaderProvider { accountStateFlow.value.tokenOrNull()?.let { "OAuth $it" } },
                PayLogger, emptyList(), PaymentMethodSelectorStrategy.DEFAULT, PlusSdkBrandType.YANDEX,
                details.getDetails()["app_version"].orEmpty(), object : PresetsInventory {}, metricaIds, SensitiveChecker { false },
                MetricaSessionControllerProvider { null }, LocationProvider { null }, { false }, { false }, object : Benchmarker {},
                PlusDispatchersProvider(),
            )
        }
    }

    /**
     * Each level maps to PlusSdkLogger's matching call, with warning going to warn. verbose has no
     * tag parameter, so it logs under LogTag.DEFAULT, and the error overload with eventId logs the
     * same as the one without it.
     */
    private object PayLogger : Logger {
        override fun verbose(message: String?, throwable: Throwable?) = PlusSdkLogger.verbose(LogTag.DEFAULT, message, throwable)
        override fun debug(tag: LogTag, message: String?, throwable: Throwable?) = PlusSdkLogger.debug(tag, message, throwable)
        override fun info(tag: LogTag, message: String?, throwable: Throwable?) = PlusSdkLogger.info(tag, message, throwable)
        override fun warning(tag: LogTag, message: String?, throwable: Throwable?) = PlusSdkLogger.warn(tag, message, throwable)
        override fun error(tag: LogTag, message: String?, throwable: Throwable?) = PlusSdkLogger.error(tag, message, throwable)
        override fun error(tag: LogTag, message: String?, throwable: Throwable?, eventId: String?) = PlusSdkLogger.error(tag, message, throwable)
    }
}

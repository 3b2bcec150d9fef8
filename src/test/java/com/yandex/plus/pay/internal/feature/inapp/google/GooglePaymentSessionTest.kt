/*
 * Runs GooglePaymentSession and the legacy composite-offer controller against a local PlusServer,
 * through the REST receipt and subscription-status repositories, with an in-memory BillingFacade.
 * That facade returns either a purchased PurchaseData or a user cancel. settled starts a payment
 * on IO, waits until the server records a new invoice or the payment ends, checks that nothing was
 * acknowledged meanwhile, then settles each new invoice as paid or unpaid and returns the
 * payment's result. The acknowledged list and the cacheResets counter record what happens after
 * the backend's answer, so tests can show that only paid invoices lead to an acknowledgement and a
 * cache reset.
 */
package com.yandex.plus.pay.internal.feature.inapp.google

import android.app.Activity
import analytics.TarifficatorAnalytics
import billing.BillingFacade
import billing.InAppPaymentState
import billingresult.ProductDetailsResult
import com.android.billingclient.api.ProductDetails
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.common.utils.LastOpenActivityProvider
import cache.ResetCacheInteractor
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayGooglePlayException
import com.yandex.plus.pay.api.google.BillingError
import com.yandex.plus.pay.api.google.model.BillingResponse
import com.yandex.plus.pay.api.google.model.BillingResponse.ResponseCode
import com.yandex.plus.pay.api.google.model.GoogleBillingConfig
import com.yandex.plus.pay.api.google.model.GooglePlayPurchase
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.google.model.PaymentRequest
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.api.google.model.PurchaseState
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayInAppProductType
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.api.model.VendorType
import com.yandex.plus.pay.internal.feature.inapp.google.data.RestGoogleReceiptRepository
import com.yandex.plus.pay.internal.feature.payment.inapp.LegacyTarifficatorInAppPaymentController
import com.yandex.plus.pay.internal.feature.payment.inapp.TarifficatorInAppPaymentSession
import com.yandex.plus.pay.internal.feature.subscription.PollingSubscriptionSyncInteractor
import com.yandex.plus.pay.internal.feature.subscription.RestSubscriptionStatusRepository
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import diagnostic.SubscriptionsApiDiagnostic
import experiments.ExperimentsManager
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plusserver.PlusServer
import silentpayment.SilentPaymentSessionEvent

/**
 * The check after a Google Play purchase: the purchase goes to the backend, its invoice is polled until it settles;
 * a composite offer's purchase runs it through its controller. The store here has a verified purchase already (Google
 * Play's own check is behind it), or a cancel.
 */
@RunWith(RobolectricTestRunner::class)
class GooglePaymentSessionTest {

    private val server = PlusServer()
    private val logger = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, _, _ -> null } as Logger
    /**
     * Every request gets the header "Authorization: OAuth token", matching the user "token" that
     * tests register with setUserStatus.
     */
    private val api = ExternalMediaBillingApi(
        OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "OAuth token").build()) }.build(),
        server.mediaBillingUrl,
    )
    /**
     * Purchase tokens given to completePurchase, in call order.
     */
    private val acknowledged = mutableListOf<String>()
    private var cacheResets = 0
    /**
     * When true, startPayment answers with a USER_CANCELED store error in place of a purchase.
     */
    private var cancelledInStore = false

    private val store = object : BillingFacade {
        // Returns one product per asked id, each built from JSON through ProductDetails'
        // non-public String constructor.
        override suspend fun getProductDetailsList(products: List<String>, type: PlusPayInAppProductType, trace: PaymentTrace) =
            ProductDetailsResult.Success(products.map { id ->
                GoogleProductDetails.Unknown(ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
                    .newInstance("""{"productId":"$id","type":"subs","title":"t","name":"n","description":"d"}"""))
            })

        // A purchase's token is "token-" plus the product id, for example "token-plus.google", and
        // its JSON carries that same product id and token for the backend to check.
        override suspend fun startPayment(activity: Activity, request: PaymentRequest, trace: PaymentTrace): ProductDetailsResult<PurchaseData> =
            if (cancelledInStore) ProductDetailsResult.Error(BillingError.Store(BillingResponse(ResponseCode.USER_CANCELED, "cancelled"))) else ProductDetailsResult.Success(
            PurchaseData(
                GooglePlayPurchase(
                    listOf(request.productDetails.productId), "token-${request.productDetails.productId}", PurchaseState.PURCHASED,
                    """{"packageName":"app","productId":"${request.productDetails.productId}","purchaseToken":"token-${request.productDetails.productId}"}""",
                    "signature",
                ),
                "1",
                true,
            ),
        )

        // Records the acknowledgement and always succeeds.
        override suspend fun completePurchase(data: PurchaseData, trace: PaymentTrace): ProductDetailsResult<Unit> {
            acknowledged += data.purchase.purchaseToken
            return ProductDetailsResult.Success(Unit)
        }

        // Throws if called.
        override suspend fun getBillingConfig(trace: PaymentTrace): ProductDetailsResult<GoogleBillingConfig> = throw UnsupportedOperationException()
    }

    @After
    fun stop() = server.close()

    /**
     * By default the session's cache reset increments cacheResets; payCompositeOffer passes one
     * that does nothing.
     */
    private fun session(option: PurchaseOption, resetCache: ResetCacheInteractor = ResetCacheInteractor { cacheResets++ }) = GooglePaymentSession(
        option, PlusPayPaymentAnalyticsParams.Builder().build(), UUID.randomUUID(), store,
        RestGoogleReceiptRepository(api, SubscriptionsApiDiagnostic(logger), Dispatchers.IO),
        PollingSubscriptionSyncInteractor(RestSubscriptionStatusRepository(api, Dispatchers.IO), logger),
        resetCache, logger, SyncType.all(), PaymentTrace.create(null, Dispatchers.Unconfined), Dispatchers.Unconfined,
    )

    /** Buys [productId] and settles the invoice the backend makes for it as [paid]; the session's states. */
    private fun buy(productId: String, paid: Boolean): List<InAppPaymentState> {
        // A Google Play option at 199 RUB for target "plus"; its id is the product id the store is
        // asked for.
        val option = PurchaseOption(
            productId, "plus:$productId", VendorType.GOOGLE_PLAY, true, PurchaseOption.Price(BigDecimal("199"), "RUB"), null,
            null, null, null, PurchaseOption.Meta("plus", null, emptyList(), null, null, emptyList()),
        )
        // toList collects states until the session's flow completes.
        return settled(paid) { session(option).state.toList() }
    }

    /** Runs [payment] and settles the invoices the backend makes meanwhile as [paid]; what it gave. */
    private fun <T> settled(paid: Boolean, payment: suspend () -> T): T = runBlocking {
        // Registers an open Activity so that the session has one to start the store purchase from.
        LastOpenActivityProvider.onOpened(Robolectric.buildActivity(Activity::class.java).get())
        // The count taken here lets only the invoices made by this payment be settled.
        val invoices = server.invoiceIds().size
        val acknowledgedBefore = acknowledged.toList()
        val states = async(Dispatchers.IO) { payment() }
        var waited = 0
        // Polls every 20 ms, up to 250 times (about 5 seconds), until a new invoice appears or the
        // payment has already finished, as it does when refused before any invoice.
        while (server.invoiceIds().size == invoices && !states.isCompleted && waited++ < 250) Thread.sleep(20)
        // Nothing is acknowledged while the backend has not settled the invoice.
        assertEquals(acknowledgedBefore, acknowledged)
        // Settles only the new invoices; if the payment ended without one, nothing is settled.
        server.invoiceIds().drop(invoices).forEach { server.settleInvoice(it, paid) }
        states.await()
    }

    @Test
    fun aPurchaseIsAcknowledgedOnceTheBackendsInvoiceForItIsPaid() {
        // Registers the user "token" with uid 1 and no subscriptions.
        server.setUserStatus("token", 1L, "user", emptyMap())
        server.putOffer("plus", "plus.google", "Plus", "GOOGLE_PLAY", "199", "RUB")

        val end = buy("plus.google", paid = true).last()
        // Success carries the purchase token and the id of the one invoice the backend made.
        assertEquals(InAppPaymentState.Success("token-plus.google", server.invoiceIds().single()), end)
        assertEquals(listOf("token-plus.google"), acknowledged)
        // A paid purchase resets the cache exactly once.
        assertEquals(1, cacheResets)
    }

    @Test
    fun aPurchaseTheBackendRefusesOrWhoseInvoiceFailsIsNotAcknowledged() {
        server.setUserStatus("token", 1L, "user", emptyMap())
        server.putOffer("plus", "plus.card", "Plus", "YANDEX", "199", "RUB")
        server.putOffer("plus", "plus.google", "Plus", "GOOGLE_PLAY", "199", "RUB")

        // A product not sold through Google Play makes no invoice.
        val refused = buy("plus.card", paid = true).last()
        assertTrue(refused is InAppPaymentState.Error.Failure)
        assertEquals(emptyList<String>(), server.invoiceIds())

        // An unpaid invoice ends in InvalidSubscriptionStatus, and neither an acknowledgement nor
        // a cache reset follows.
        assertTrue(buy("plus.google", paid = false).last() is InAppPaymentState.Error.InvalidSubscriptionStatus)
        assertEquals(emptyList<String>(), acknowledged)
        assertEquals(0, cacheResets)
    }

    /** A composite offer sold through Google Play, paid through the first commit's controller over the session. */
    private fun payCompositeOffer(productId: String, paid: Boolean): List<SilentPaymentSessionEvent> {
        val tariff = PlusPayCompositeOffers.Offer.Tariff(
            productId, "Plus", PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY, PlusPayCompositeOffers.Offer.Price(BigDecimal("199"), "RUB"),
            emptyList(), null, null, null, null,
        )
        val offer = PlusPayCompositeOffers.Offer("plus-month", tariff, emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
        // An experiments manager that reports no experiments.
        val noExperiments = object : ExperimentsManager { override fun getExperiments() = null }
        val controller = LegacyTarifficatorInAppPaymentController(
            offer, UUID.randomUUID(), PlusPayPaymentAnalyticsParams.Builder().build(), SyncType.all(), logger,
            GooglePaymentSessionInteractor { option, _, _ -> session(option) {} }, { cacheResets++ },
            TarifficatorAnalytics({ _, _ -> }, logger), noExperiments, Dispatchers.Unconfined, Dispatchers.IO,
        )
        // toList collects every event until the controller's session flow completes.
        return settled(paid) { TarifficatorInAppPaymentSession(controller).flow.toList() }
    }

    @Test
    fun aCompositeOffersPurchaseEndsPaidOnceItsInvoiceIsPaidAndACancelInTheStoreMakesNoInvoice() {
        server.setUserStatus("token", 1L, "user", emptyMap())
        server.putOffer("plus", "plus.google", "Plus", "GOOGLE_PLAY", "199", "RUB")

        val paid = payCompositeOffer("plus.google", paid = true)
        // The events are exactly Started, then Completed with the invoice's id.
        assertEquals(listOf(SilentPaymentSessionEvent.Started, SilentPaymentSessionEvent.Completed(server.invoiceIds().single())), paid)
        assertEquals(listOf("token-plus.google"), acknowledged)
        assertEquals(1, cacheResets)

        // An unpaid invoice comes out of the controller as BILLING_INTERNAL_ERROR.
        val unpaid = payCompositeOffer("plus.google", paid = false).last() as SilentPaymentSessionEvent.Failed
        assertEquals(GooglePlayBuyResult.ErrorStatus.BILLING_INTERNAL_ERROR, (unpaid.error as PlusPayGooglePlayException).status)

        // From here on the store cancels every purchase.
        cancelledInStore = true
        val invoices = server.invoiceIds().size
        val cancelled = payCompositeOffer("plus.google", paid = true).last() as SilentPaymentSessionEvent.Failed
        assertEquals(GooglePlayBuyResult.ErrorStatus.CANCEL, (cancelled.error as PlusPayGooglePlayException).status)
        // The cancel makes no new invoice, and the acknowledgement and the cache reset are still
        // only those of the first, paid run.
        assertEquals(invoices, server.invoiceIds().size)
        assertEquals(listOf("token-plus.google"), acknowledged)
        assertEquals(1, cacheResets)
    }
}

package com.yandex.plus.pay.internal.feature.native_

import android.app.Application
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.OrderStatus
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.VendorType
import com.yandex.plus.pay.internal.feature.subscription.PollingSubscriptionSyncInteractor
import com.yandex.plus.pay.internal.feature.subscription.RestSubscriptionStatusRepository
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import diagnostic.SubscriptionsApiDiagnostic
import flow.FlowContainer
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import origin.CardStateInteractorImpl
import plusserver.PlusServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultNativePaymentInteractorTest {

    private val server = PlusServer()
    private val logger = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Logger::class.java)) { _, _, _ -> null } as Logger
    private val steps = java.util.concurrent.CopyOnWriteArrayList<String>()
    private val flowContainer = object : FlowContainer {
        override suspend fun show3dsStep(invoiceId: String, url: String) { steps += "show $url" }
        override suspend fun hide3dsStep(invoiceId: String) { steps += "hide" }
    }

    /** The SDK's client carries the signed-in user's token. */
    private val api = ExternalMediaBillingApi(
        OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "OAuth token").build()) }.build(),
        server.mediaBillingUrl,
    )
    private val interactor = DefaultNativePaymentInteractor(
        CardStateInteractorImpl(),
        PollingSubscriptionSyncInteractor(RestSubscriptionStatusRepository(api, Dispatchers.IO), logger),
        logger, api, SubscriptionsApiDiagnostic(logger), Dispatchers.IO,
    )

    private fun option(id: String) = PurchaseOption(
        id, "plus:$id", VendorType.YANDEX, true, PurchaseOption.Price(BigDecimal("1990"), "RUB"), null,
        null, null, null, PurchaseOption.Meta("plus", null, emptyList(), null, null, emptyList()),
    )

    private fun buy(option: PurchaseOption) = runBlocking {
        val params = PlusPayPaymentAnalyticsParams.Builder().apply { clientPlace = "map" }.build()
        interactor.buy(option, params, "card-x1234", flowContainer, emptySet(), PaymentTrace.create(null, Dispatchers.Unconfined))
    }

    @After
    fun stop() = server.close()

    @Test
    fun aCardPaymentWaitsOnItsInvoiceUntilTheBackendSettlesIt() = runBlocking {
        server.setUserStatus("token", 42L, "user", emptyMap())
        server.putOffer("plus", "plus.year", "Plus", "YANDEX", "1990", "RUB", "P1Y")

        val declined = async(Dispatchers.IO) { buy(option("plus.year")) }
        while (steps.isEmpty()) delay(50)
        server.settleInvoice("invoice-1", paid = false)
        val order = declined.await()
        assertEquals("invoice-1", order.invoiceId)
        assertTrue((order.status as OrderStatus.Error).exception.message!!.contains("subscriptionStatus=FAIL"))
        assertEquals(listOf("show ${server.mediaBillingUrl}3ds/invoice-1", "hide"), steps)

        val paid = async(Dispatchers.IO) { buy(option("plus.year")) }
        while (steps.size < 3) delay(50)
        server.settleInvoice("invoice-2", paid = true)
        assertEquals(OrderStatus.Success, paid.await().status)
    }

    @Test
    fun anOptionTheBackendDoesNotSellIsRefusedWithoutAnInvoice() {
        server.setUserStatus("token", 42L, "user", emptyMap())

        val order = buy(option("plus.unknown"))

        assertTrue((order.status as OrderStatus.Error).exception.message!!.contains("statusCode=unknown_product"))
        assertTrue(server.invoiceIds().isEmpty() && steps.isEmpty())
    }
}

package com.yandex.plus.pay.internal

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.home.PlusSdk
import com.yandex.plus.metrica.api.PlusMetricaV6Provider
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayGooglePlayException
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayLegalInfo
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.model.PlusPayMailingAdsAgreement
import com.yandex.plus.pay.internal.feature.payment.PlusTarifficatorServiceImpl
import ft0.PaymentOption
import kotlinx.serialization.json.Json
import offers.CompositeOffersFilter
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.Period
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.api.model.VendorType
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import nativesession.NativePaymentState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import plusserver.PlusServer
import silentpayment.SilentPaymentSessionEvent

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlusPayImplTest {

    private val server = PlusServer().also { System.setProperty(PlusSdk.BACKEND_URL_PROPERTY, it.url) }
    private val account = MutableStateFlow<UserState>(UserState.Unauthorized)
    private val plusPay = PlusPay.create(RuntimeEnvironment.getApplication(), account, "zapravki", "zapravki", "android", PlusMetricaV6Provider)

    @After
    fun stop() {
        System.clearProperty(PlusSdk.BACKEND_URL_PROPERTY)
        server.close()
    }

    /** The status once the pay SDK has read the user that [state] signs in (read on the main thread): the [expected] one within 5 s, and the same for half a second. */
    private fun statusOf(state: UserState, expected: SubscriptionStatus): SubscriptionStatus {
        account.value = state
        var status = plusPay.getSubscriptionStatus()
        var sameFor = 0
        var waited = 0
        while ((status != expected && waited < 250) || sameFor < 25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            val now = plusPay.getSubscriptionStatus()
            sameFor = if (now == status) sameFor + 1 else 0
            status = now
            waited++
        }
        return status
    }

    @Test
    fun theSubscriptionStatusIsTheSignedInUsersAsTheBackendKnowsIt() {
        server.setUserStatus("unpaid", 1L, "unpaid", emptyMap())
        server.setUserStatus("paid", 2L, "paid", mapOf("basic-plus" to System.currentTimeMillis() + 86_400_000L))
        server.setUserStatus("music", 3L, "music", mapOf("basic-music" to System.currentTimeMillis() + 86_400_000L))

        assertEquals(SubscriptionStatus.NO_SUBSCRIPTION, statusOf(UserState.Authorized("unpaid", 1L), SubscriptionStatus.NO_SUBSCRIPTION))
        assertEquals(SubscriptionStatus.SUBSCRIPTION_PLUS, statusOf(UserState.Authorized("paid", 2L), SubscriptionStatus.SUBSCRIPTION_PLUS))
        // A read the backend refuses keeps the status read before.
        assertEquals(SubscriptionStatus.SUBSCRIPTION_PLUS, statusOf(UserState.Authorized("expired", 2L), SubscriptionStatus.SUBSCRIPTION_PLUS))
        // Features without Plus and a signed-out user tell nothing.
        assertEquals(SubscriptionStatus.UNKNOWN, statusOf(UserState.Authorized("music", 3L), SubscriptionStatus.UNKNOWN))
        assertEquals(SubscriptionStatus.UNKNOWN, statusOf(UserState.Unauthorized, SubscriptionStatus.UNKNOWN))
    }

    @Test
    fun offersComeFromTheBackendNarrowedToTheAskedOptionsAndAreKeptUntilARefresh() = runBlocking {
        server.putOffer("plus", "plus.year", "Plus for a year", "YANDEX", "1990", "RUB", "P1Y")
        server.putOffer("plus", "plus.month", "Plus for a month", "YANDEX", "199", "RUB")
        server.putOffer("plus", "plus.car", "Plus in the car", "CAR_STORE", "99", "RUB")
        val params = PlusPayAnalyticsParams.Builder().build()
        val asked = listOf("plus.year", "plus.car")

        val offers = plusPay.getOffers("plus", params, asked, false, null)
        // An option sold by a vendor the SDK does not know is dropped, and its offer with it.
        assertEquals(listOf("Plus for a year"), offers.offers.map { it.title })
        val year = offers.offers.single()
        assertEquals(Period(1, Period.PeriodType.YEAR), year.commonPeriodDuration)
        assertEquals(VendorType.YANDEX to BigDecimal("1990"), year.purchaseOptions.single().let { it.vendor to it.price.value })

        server.putOffer("plus", "plus.year", "Plus for a year, in parts", "YANDEX", "1990", "RUB", "P1Y")
        assertEquals(offers, plusPay.getOffers("plus", params, asked, false, null))
        assertEquals(listOf("Plus for a year", "Plus for a year, in parts"), plusPay.getOffers("plus", params, asked, true, null).offers.map { it.title })
    }

    @Test
    fun theCheckoutsOffersDetailsAndMailingAgreementComeFromTheBackend() = runBlocking {
        fun offer(position: String) = PlusPayCompositeOffers.Offer(position, null, emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
        server.putCompositeOffers("plus", Json.encodeToString(PlusPayCompositeOffers.serializer(), PlusPayCompositeOffers(listOf(offer("a"), offer("b")))))
        val details = PlusPayCompositeOfferDetails(null, emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("199 RUB now", null))
        server.putOfferDetails("a", Json.encodeToString(PlusPayCompositeOfferDetails.serializer(), details))
        server.setUserStatus("token", 1L, "user", emptyMap())
        account.value = UserState.Authorized("token", 1L)
        val trace = PaymentTrace.create(null, Dispatchers.Unconfined)
        val internal = plusPay as PlusPayInternal

        // The caller's preprocessing applies to what the backend gives.
        val offers = plusPay.compositeOffersProvider().getCompositeOffers(
            "plus", false, PlusPayAnalyticsParams.Builder().build(), CompositeOffersFilter.Builder().build(), { it.drop(1) }, trace,
        )
        assertEquals(listOf("b"), offers.offers.map { it.positionId })
        val tarifficator = internal.tarifficatorService
        assertEquals(details, tarifficator.getOfferDetails(offer("a"), trace))
        assertTrue(runCatching { tarifficator.getOfferDetails(offer("b"), trace) }.exceptionOrNull() is PlusPayException)

        // No agreement while the backend offers none; one offered keeps the user's tick.
        assertNull(internal.mailingAdsAgreementService.load())
        val agreement = PlusPayMailingAdsAgreement(PlusPayLegalInfo("Send me offers", emptyList()), false, false, null)
        server.setMailingAgreement("token", Json.encodeToString(PlusPayMailingAdsAgreement.serializer(), agreement))
        internal.mailingAdsAgreementService.save(agreement.copy(isAgreementsChecked = true))
        assertEquals(agreement.copy(isAgreementsChecked = true), internal.mailingAdsAgreementService.load())
    }

    @Test
    fun aCardPaymentShowsItsInvoicesSecurePageAndEndsAsTheBackendSettlesIt() = runBlocking {
        server.setUserStatus("token", 1L, "user", emptyMap())
        server.putOffer("plus", "plus.year", "Plus", "YANDEX", "1990", "RUB", "P1Y")
        account.value = UserState.Authorized("token", 1L)
        val option = PurchaseOption(
            "plus.year", "plus:plus.year", VendorType.YANDEX, true, PurchaseOption.Price(BigDecimal("1990"), "RUB"), null,
            null, null, null, PurchaseOption.Meta("plus", null, emptyList(), null, null, emptyList()),
        )
        val session = plusPay.startNativePayment(option, "card-x1234", PlusPayPaymentAnalyticsParams.Builder().build(), UUID.randomUUID(), SyncType.all(), null)

        assertEquals(
            NativePaymentState.Confirmation3ds("invoice-1", "${server.mediaBillingUrl}3ds/invoice-1"),
            session.state.first { it !is NativePaymentState.Waiting },
        )
        server.settleInvoice("invoice-1", paid = false)
        val end = session.state.first { it is NativePaymentState.Success || it is NativePaymentState.Error } as NativePaymentState.Error
        assertEquals("invoice-1", end.invoiceId)
    }

    @Test
    fun aCompositePaymentWhoseOfferIsNotTheOptionsVendorIsRefusedBeforeItStartsAndTheTraceSaysWhy() = runBlocking {
        val meta = PlusPayCompositeOffers.Offer.Meta("plus", null)
        val tariff = PlusPayCompositeOffers.Offer.Tariff("t", "Plus", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null)
        val params = PlusPayPaymentAnalyticsParams.Builder().build()
        val trace = PaymentTrace.create(null, Dispatchers.Unconfined)
        val internal = plusPay as PlusPayInternal

        val error = runCatching {
            internal.tarifficatorService.startPayment2(PaymentOption.GooglePlay(PlusPayCompositeOffers.Offer("a", tariff, emptyList(), meta)), params, UUID.randomUUID(), trace)
        }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        assertEquals(listOf(error), trace.getItems().map { (it.operation as PlusTarifficatorServiceImpl.InvalidPaymentStartOperation).error })
        // A silent payment needs an offer with a tariff or an option.
        assertTrue(
            runCatching {
                internal.tarifficatorServiceInternal.startSilentPayment(PlusPayCompositeOffers.Offer("b", null, emptyList(), meta), params, UUID.randomUUID(), trace)
            }.exceptionOrNull() is IllegalStateException,
        )
    }

    @Test
    fun aCompositeOffersGooglePlayPaymentAsksTheStoreWhichSellsNothingSoItFailsUnpaid() = runBlocking {
        server.setUserStatus("token", 1L, "user", emptyMap())
        account.value = UserState.Authorized("token", 1L)
        val tariff = PlusPayCompositeOffers.Offer.Tariff(
            "plus.google", "Plus", PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY, PlusPayCompositeOffers.Offer.Price(BigDecimal("299"), "RUB"),
            emptyList(), null, null, null, null,
        )
        val offer = PlusPayCompositeOffers.Offer("plus-month", tariff, emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
        val session = (plusPay as PlusPayInternal).tarifficatorService
            .startPayment2(PaymentOption.GooglePlay(offer), PlusPayPaymentAnalyticsParams.Builder().build(), UUID.randomUUID(), null)

        val events = CoroutineScope(Dispatchers.IO).async { session.flow.toList() }
        var waited = 0
        while (!events.isCompleted && waited++ < 250) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val end = events.await().last() as SilentPaymentSessionEvent.Failed
        assertEquals(GooglePlayBuyResult.ErrorStatus.BILLING_UNAVAILABLE, (end.error as PlusPayGooglePlayException).status)
        assertEquals(emptyList<String>(), server.invoiceIds())
    }
}

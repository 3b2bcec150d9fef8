/*
 * Exercises the app's PlusPay instance against the in-process plus server that AppWithPlusServer
 * provides. It covers native card payments and the user's subscription status, offer loading with
 * its filtering and caching, the fallback target without Google Play services, composite offers
 * with their details and the mailing agreement, and payments refused before they start. Tests set
 * up the server with putOffer and the other put or set calls, settle invoices with settleInvoice,
 * and poll with waitFor, because payment states and the status change off the test thread.
 */
package com.yandex.plus.pay.internal

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.user.SubscriptionStatus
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
import com.yandex.plus.pay.internal.feature.payment.PaymentOption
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
import nativesession.NativePaymentState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.elranor.android.sdk.navigator.waitFor
import silentpayment.SilentPaymentSessionEvent
import ru.yandex.mobile.gasstations.AppWithPlusServer

/** The pay SDK as the app's PlusPayModule builds it (AppComponentImpl.plusPay) for the account signed in through the app. */
@RunWith(RobolectricTestRunner::class)
class PlusPayImplTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val server = app.plusServer
    private val component = app.component

    /**
     * Read on first use inside a test, so only after the rule has prepared the app.
     */
    private val plusPay by lazy { component.plusPay }

    /**
     * A YANDEX-vendor option for target "plus" at 1990 RUB; its position id is "plus:" plus the
     * id, for example "plus:plus.year".
     */
    private fun option(id: String) = PurchaseOption(
        id, "plus:$id", VendorType.YANDEX, true, PurchaseOption.Price(BigDecimal("1990"), "RUB"), null,
        null, null, null, PurchaseOption.Meta("plus", null, emptyList(), null, null, emptyList()),
    )

    /**
     * Each call starts a new native payment with a fresh UUID and the card "card-x1234"; tests
     * read the returned session's state.
     */
    private fun pay(id: String) =
        plusPay.startNativePayment(option(id), "card-x1234", PlusPayPaymentAnalyticsParams.Builder().build(), UUID.randomUUID(), SyncType.all(), null)

    @Test
    fun theSignedInUsersCardPaymentWaitsOnItsInvoiceAndAPaidOneMakesTheirStatusPlusUntilTheySignOut() {
        app.signInToPlus()
        server.putOffer("plus", "plus.year", "Plus", "YANDEX", "1990", "RUB", "P1Y")

        // A declined payment shows its invoice's secure page and ends with the invoice's failure.
        val declined = pay("plus.year")
        // After Waiting, the first state must be the 3DS confirmation for invoice-1, whose URL is
        // the server's media billing URL followed by "3ds/invoice-1".
        waitFor { declined.state.value !is NativePaymentState.Waiting }
        assertEquals(NativePaymentState.Confirmation3ds("invoice-1", "${server.mediaBillingUrl}3ds/invoice-1"), declined.state.value)
        // Settling unpaid makes the invoice fail, and the error message carries the server's
        // subscriptionStatus=FAIL.
        server.settleInvoice("invoice-1", paid = false)
        waitFor { declined.state.value is NativePaymentState.Error }
        val failure = declined.state.value as NativePaymentState.Error
        assertEquals("invoice-1", failure.invoiceId)
        assertTrue(failure.error.message, failure.error.message!!.contains("subscriptionStatus=FAIL"))

        // A paid one succeeds, and the pay SDK reads the user's status again: Plus.
        val paid = pay("plus.year")
        // invoice-2 exists only once the server has taken the second payment, so the count is
        // awaited before settling it.
        waitFor { server.invoiceIds().size == 2 }
        server.settleInvoice("invoice-2", paid = true)
        waitFor { paid.state.value is NativePaymentState.Success }
        // The status is reread after the success without the test calling for it, hence the poll.
        waitFor { plusPay.getSubscriptionStatus() == SubscriptionStatus.SUBSCRIPTION_PLUS }

        // An option the backend does not sell is refused without an invoice.
        val unknown = pay("plus.unknown")
        waitFor { unknown.state.value is NativePaymentState.Error }
        val refused = unknown.state.value as NativePaymentState.Error
        // The refusal comes before any invoice, so the error has no invoice id, either null or
        // empty.
        assertTrue(refused.invoiceId.isNullOrEmpty())
        assertTrue(refused.error.message, refused.error.message!!.contains("statusCode=unknown_product"))
        // Still two invoices: the unknown option made none.
        assertEquals(2, server.invoiceIds().size)

        // Signed out, the status tells nothing.
        runBlocking { component.authManager().logout(dropToken = true) }
        waitFor { plusPay.getSubscriptionStatus() == SubscriptionStatus.UNKNOWN }
    }

    @Test
    fun offersComeFromTheBackendNarrowedToTheAskedOptionsWithoutWhatTheDeviceCannotBuyAndAreKeptUntilARefresh() = runBlocking {
        server.putOffer("plus", "plus.year", "Plus for a year", "YANDEX", "1990", "RUB", "P1Y")
        server.putOffer("plus", "plus.month", "Plus in Google Play", "GOOGLE_PLAY", "199", "RUB")
        server.putOffer("plus", "plus.car", "Plus in the car", "CAR_STORE", "99", "RUB")
        val params = PlusPayAnalyticsParams.Builder().build()
        val asked = listOf("plus.year", "plus.month", "plus.car")

        // The false argument takes cached offers when there are any; the call with true further
        // down forces a reload from the server.
        val offers = plusPay.getOffers("plus", params, asked, false, null)
        // An option sold by a vendor the SDK does not know is dropped, and its offer with it; a Google Play option that
        // the store does not sell (the billing stand-in sells nothing) is removed too.
        assertEquals(listOf("Plus for a year"), offers.offers.map { it.title })
        // inAppOffersRemoved reports that the Google Play offer was taken out because the store
        // did not return its product.
        assertTrue(offers.inAppOffersRemoved)
        val year = offers.offers.single()
        assertEquals(Period(1, Period.PeriodType.YEAR), year.commonPeriodDuration)
        assertEquals(VendorType.YANDEX to BigDecimal("1990"), year.purchaseOptions.single().let { it.vendor to it.price.value })

        // Adds a second offer for the same option id: without a refresh the earlier result comes
        // back equal, and with a refresh both titles come back in server order.
        server.putOffer("plus", "plus.year", "Plus for a year, in parts", "YANDEX", "1990", "RUB", "P1Y")
        assertEquals(offers, plusPay.getOffers("plus", params, asked, false, null))
        assertEquals(listOf("Plus for a year", "Plus for a year, in parts"), plusPay.getOffers("plus", params, asked, true, null).offers.map { it.title })
        // A target with no offers has none.
        assertTrue(plusPay.getOffers("none", params, emptyList(), false, null).offers.isEmpty())
    }

    /** A device without Google Play services (this host's) gets the fallback target's offers in place of Google Play-only ones. */
    @Test
    fun withoutGooglePlayServicesGooglePlayOnlyOffersGiveWayToTheFallbackTarget() = runBlocking {
        server.putOffer("plus", "plus.month", "Plus in Google Play", "GOOGLE_PLAY", "199", "RUB")
        server.putOffer("plus-nogp-fallback", "plus.card", "Plus by card", "YANDEX", "249", "RUB")

        // The only "plus" offer is sold through Google Play, so on this device the SDK moves to
        // target "plus-nogp-fallback" and marks the result as a fallback.
        val offers = plusPay.getOffers("plus", PlusPayAnalyticsParams.Builder().build(), emptyList(), false, null)

        assertEquals("plus-nogp-fallback" to true, offers.target to offers.isFallbackTarget)
        assertEquals(listOf("Plus by card"), offers.offers.map { it.title })
    }

    @Test
    fun theCheckoutsOffersDetailsAndMailingAgreementComeFromTheBackend() = runBlocking {
        // Builds a composite offer at the given position with target "plus" and batch "batch", and
        // with no tariff or options.
        fun offer(position: String) = PlusPayCompositeOffers.Offer(position, null, emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
        // The server returns the offers as their own JSON serialisation, so the SDK parses back
        // exactly the offers built here.
        server.putCompositeOffers("plus", Json.encodeToString(PlusPayCompositeOffers.serializer(), PlusPayCompositeOffers(listOf(offer("a"), offer("b")))))
        val details = PlusPayCompositeOfferDetails(null, emptyList(), null, PlusPayCompositeOfferDetails.PaymentText("199 RUB now", null))
        // Details exist only for position "a"; asking for "b" must throw a PlusPayException.
        server.putOfferDetails("a", Json.encodeToString(PlusPayCompositeOfferDetails.serializer(), details))
        app.signInToPlus()
        // The signed-in user's token is the key under which the server holds the mailing
        // agreement.
        val token = app.token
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
        server.setMailingAgreement(token, Json.encodeToString(PlusPayMailingAdsAgreement.serializer(), agreement))
        // Saving with the box ticked and loading again gives the server's agreement with
        // isAgreementsChecked true, so the user's choice is kept.
        internal.mailingAdsAgreementService.save(agreement.copy(isAgreementsChecked = true))
        assertEquals(agreement.copy(isAgreementsChecked = true), internal.mailingAdsAgreementService.load())
    }

    @Test
    fun aCompositePaymentWhoseOfferIsNotTheOptionsVendorIsRefusedBeforeItStartsAndTheTraceSaysWhy() = runBlocking {
        val meta = PlusPayCompositeOffers.Offer.Meta("plus", null)
        // The tariff's vendor is NATIVE, while the payment below is started as a Google Play one,
        // which does not match.
        val tariff = PlusPayCompositeOffers.Offer.Tariff("t", "Plus", PlusPayCompositeOffers.Offer.Vendor.NATIVE, null, emptyList(), null, null, null, null)
        val params = PlusPayPaymentAnalyticsParams.Builder().build()
        val trace = PaymentTrace.create(null, Dispatchers.Unconfined)
        val internal = plusPay as PlusPayInternal

        val error = runCatching {
            internal.tarifficatorService.startPayment(PaymentOption.GooglePlay(PlusPayCompositeOffers.Offer("a", tariff, emptyList(), meta)), params, UUID.randomUUID(), trace)
        }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
        // The trace holds exactly one item: an InvalidPaymentStartOperation carrying the same
        // exception that was thrown.
        assertEquals(listOf(error), trace.getItems().map { (it.operation as PlusTarifficatorServiceImpl.InvalidPaymentStartOperation).error })
        // A silent payment needs an offer with a tariff or an option.
        assertTrue(
            runCatching {
                // Offer "b" has neither a tariff nor any options, so the silent payment cannot
                // start.
                internal.tarifficatorServiceInternal.startSilentPayment(PlusPayCompositeOffers.Offer("b", null, emptyList(), meta), params, UUID.randomUUID(), trace)
            }.exceptionOrNull() is IllegalStateException,
        )
    }

    @Test
    fun aCompositeOffersGooglePlayPaymentAsksTheStoreWhichSellsNothingSoItFailsUnpaid() {
        app.signInToPlus()
        // A Google Play tariff at 299 RUB, which the billing client here does not sell.
        val tariff = PlusPayCompositeOffers.Offer.Tariff(
            "plus.google", "Plus", PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY, PlusPayCompositeOffers.Offer.Price(BigDecimal("299"), "RUB"),
            emptyList(), null, null, null, null,
        )
        val offer = PlusPayCompositeOffers.Offer("plus-month", tariff, emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"))
        // This payment is started with no trace.
        val session = runBlocking {
            (plusPay as PlusPayInternal).tarifficatorService
                .startPayment(PaymentOption.GooglePlay(offer), PlusPayPaymentAnalyticsParams.Builder().build(), UUID.randomUUID(), null)
        }

        // The flow is collected on IO while the test thread polls for its end, and the last event
        // must be Failed.
        val events = CoroutineScope(Dispatchers.IO).async { session.flow.toList() }
        waitFor { events.isCompleted }
        val end = runBlocking { events.await() }.last() as SilentPaymentSessionEvent.Failed
        // The store cannot sell the product, so the result is BILLING_UNAVAILABLE and the backend
        // never receives an invoice.
        assertEquals(GooglePlayBuyResult.ErrorStatus.BILLING_UNAVAILABLE, (end.error as PlusPayGooglePlayException).status)
        assertEquals(emptyList<String>(), server.invoiceIds())
    }
}

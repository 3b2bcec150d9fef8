package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import googleplaybilling.GooglePlayBillingStandIn
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.payOnCheckout
import com.yandex.plus.pay.ui.core.result
import com.yandex.plus.pay.ui.core.signedInWithOffers
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

/**
 * The payment screen's coordinator as the app's pay UI runs it (the checkout's payment screen, a preset card, the plus
 * backend's invoices): closing the error screen, skipped outcome screens, cancel's rule and a Google Play offer's end
 * (the store unavailable, or its dialog cancelled by the user).
 * The outcome screens themselves: PlusPayUITest. The pay UI builds its graph once a process: this class gets a process
 * (sandbox) of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.core.internal.feature.payment.composite"])
class TarifficatorPaymentCoordinatorImplTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer
    private val component = app.component

    private fun offer(id: String, vendor: PlusPayCompositeOffers.Offer.Vendor, price: PlusPayCompositeOffers.Offer.Price? = null) = PlusPayCompositeOffers.Offer(
        id, PlusPayCompositeOffers.Offer.Tariff(id, "Plus", vendor, price, emptyList(), null, null, null, null),
        emptyList(), PlusPayCompositeOffers.Offer.Meta("plus", "batch"),
    )

    private val card = offer("plus-month", PlusPayCompositeOffers.Offer.Vendor.NATIVE)
    private val google = offer("plus-google", PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY, PlusPayCompositeOffers.Offer.Price(BigDecimal("299"), "RUB"))

    /** Starts the DEFAULT flow of [offer] over [host], skipping [skipped], and pays in its checkout: the payment screen. */
    private fun pay(host: ActivityController<FragmentActivity>, offer: PlusPayCompositeOffers.Offer, skipped: Set<ScreenToSkip>) =
        component.payOnCheckout(host.apply { pause().resume() }.get(), offer, skipped)

    @Test
    fun backIsRefusedWhileThePaymentLoadsClosingTheErrorScreenEndsWithTheErrorSkippedOutcomeScreensEndAtOnceAndAGooglePlayOfferEndsWithTheStoresErrorOrTheUsersCancel() {
        val host = app.signedInWithOffers(listOf(card, google), listOf(card, google))
        val byCard = PlusPayPaymentType.Native("card-1")

        // While its invoice waits, the payment loads and back does not end it; declined, its error screen's close
        // (back) ends the flow with the error.
        val declined = pay(host, card, emptySet())
        waitFor { plusServer.invoiceIds().size == 1 }
        waitFor { declined.findViewById<TextView>(R.id.loading_title)?.text?.isNotEmpty() == true }
        declined.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(declined.isFinishing)
        plusServer.settleInvoice(plusServer.invoiceIds().last(), paid = false)
        waitFor { declined.findViewById<TextView>(R.id.error_title)?.text?.isNotEmpty() == true }
        assertFalse(declined.isFinishing)
        declined.onBackPressedDispatcher.onBackPressed()
        assertEquals(byCard, (declined.result() as TarifficatorPaymentResultInternal.Error).paymentType)

        // With the error screen skipped, a declined payment ends at once with its error; with the success screen
        // skipped, a paid one ends at once paid.
        val declinedSkipped = pay(host, card, setOf(ScreenToSkip.ERROR))
        waitFor { plusServer.invoiceIds().size == 2 }
        plusServer.settleInvoice(plusServer.invoiceIds().last(), paid = false)
        assertEquals(byCard, (declinedSkipped.result() as TarifficatorPaymentResultInternal.Error).paymentType)
        val paidSkipped = pay(host, card, setOf(ScreenToSkip.SUCCESS))
        waitFor { plusServer.invoiceIds().size == 3 }
        plusServer.settleInvoice(plusServer.invoiceIds().last(), paid = true)
        assertEquals(byCard, (paidSkipped.result() as TarifficatorPaymentResultInternal.Success).paymentType)

        // A Google Play offer is bought in the store, which sells nothing here (the billing stand-in): the flow ends
        // with the error, and no invoice is made.
        val inApp = pay(host, google, setOf(ScreenToSkip.ERROR))
        val failed = inApp.result() as TarifficatorPaymentResultInternal.Error
        assertEquals(PlusPayPaymentType.InApp, failed.paymentType)
        assertEquals("plus-google", failed.paymentParams?.offer?.positionId)
        assertEquals(3, plusServer.invoiceIds().size)

        // Once the store lists the offer's subscription, its purchase dialog opens and the user cancels it: the flow
        // ends at once as the user's cancel, with no error screen and no invoice.
        GooglePlayBillingStandIn.listedProductId = "plus-google"
        val ended = pay(host, google, setOf(ScreenToSkip.ERROR)).result()
        val cancelled = ended as? TarifficatorPaymentResultInternal.Cancel ?: throw AssertionError(ended.toString())
        assertEquals(PlusPayPaymentType.InApp, cancelled.paymentType)
        assertEquals("plus-google", cancelled.paymentParams?.offer?.positionId)
        assertEquals(3, plusServer.invoiceIds().size)
    }

    @After
    fun unlist() {
        GooglePlayBillingStandIn.listedProductId = null
    }
}

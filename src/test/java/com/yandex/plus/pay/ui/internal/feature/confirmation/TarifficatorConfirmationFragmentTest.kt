package com.yandex.plus.pay.ui.internal.feature.confirmation

import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.yandex.plus.pay.ui.core.endOnTheSuccessScreen
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal
import com.yandex.plus.pay.ui.core.payOnCheckout
import com.yandex.plus.pay.ui.core.plusOffer
import com.yandex.plus.pay.ui.core.signedInWithOffers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

/**
 * The bank's 3-D Secure page of a card payment on the payment screen, in the DEFAULT flow as the app's pay UI starts it.
 * The pay UI builds its graph once a process: this class gets a process (sandbox) of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.internal.feature.confirmation"])
class TarifficatorConfirmationFragmentTest {

    @get:Rule
    val app = AppWithPlusServer()
    private val plusServer = app.plusServer

    /** A card whose bank checks 3-D Secure: the payment screen shows the bank's page; once it is confirmed the payment goes on and ends paid. */
    @Test
    fun aCardPaymentWhoseBankAsksFor3dsShowsItsPageAndConfirmingItEndsPaid() {
        val plus = plusOffer()
        val host = app.signedInWithOffers(listOf(plus)) { putCheck3ds("card-1") }.get()
        val payment = app.component.payOnCheckout(host, plus)

        // The invoice waits on the bank's page: the payment screen loads it.
        fun page() = payment.findViewById<WebView>(R.id.confirmation_webview)?.let { shadowOf(it).lastLoadedUrl }
        waitFor { page() != null }
        assertEquals("${plusServer.mediaBillingUrl}3ds/${plusServer.invoiceIds().single()}", page())

        // Confirmed, the page closes while the bank pays; paid, the success screen's button ends the flow paid.
        plusServer.confirm3ds(page()!!)
        waitFor { payment.findViewById<View>(R.id.confirmation_webview) == null }
        plusServer.settleInvoice(plusServer.invoiceIds().single(), paid = true)
        val result = payment.endOnTheSuccessScreen()
        assertTrue(result is TarifficatorPaymentResultInternal.Success)
        assertEquals("plus-month", (result as TarifficatorPaymentResultInternal.Success).paymentParams?.offer?.positionId)
    }
}

/*
 * Drives the SILENT flow with a bound card through SilentFlow, has the backend decline its
 * invoice, and checks the error screen's texts before closing it. startWithBoundCard must run
 * first because it returns only once the backend holds an invoice. Settling that invoice unpaid
 * moves the flow to the error screen. finish then passes the flow's result to the host so the
 * deferred result completes.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator

import android.view.View
import android.widget.TextView
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import payresult.PlusPayPaymentResult
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

/** The SILENT flow's error screen. A sandbox of its own, as the pay UI builds its graph once a process. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.core.internal.tarifficator.ui.error"])
class SilentPaymentErrorScreenTest {

    @get:Rule
    val app = AppWithPlusServer()

    @Test
    fun aDeclinedSilentPaymentShowsTheErrorScreenWhoseCloseEndsTheFlowWithTheError() {
        val silent = SilentFlow(app)
        val (result, flow) = silent.startWithBoundCard()
        // single() also asserts that exactly one invoice exists for the bound card.
        app.plusServer.settleInvoice(app.plusServer.invoiceIds().single(), paid = false)

        // The title fills in asynchronously, so the test waits for text before reading it.
        waitFor { flow.findViewById<TextView>(R.id.error_title)?.text?.isNotEmpty() == true }
        assertEquals("The payment did not go through", flow.findViewById<TextView>(R.id.error_title).text.toString())
        assertEquals("Try again", flow.findViewById<TextView>(R.id.pay_sdk_error_primary_button).text.toString())
        // A decline alone does not end the flow; the screen stays until the user acts.
        assertFalse(flow.isFinishing)
        flow.findViewById<View>(R.id.plus_pay_toolbar_close_button).performClick()
        assertEquals(PlusPaymentFlowErrorReason.Unexpected, (silent.finish(flow, result) as PlusPayPaymentResult.Error).reason)
        silent.host.pause().stop().destroy()
    }
}

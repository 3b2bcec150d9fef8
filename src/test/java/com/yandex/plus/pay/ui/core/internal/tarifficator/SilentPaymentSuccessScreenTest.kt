package com.yandex.plus.pay.ui.core.internal.tarifficator

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import payresult.PlusPayPaymentResult
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.AppWithPlusServer
import ru.yandex.mobile.gasstations.R

/** The SILENT flow's success screen. A sandbox of its own, as the pay UI builds its graph once a process. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.yandex.plus.pay.ui.core.internal.tarifficator.ui.success"])
class SilentPaymentSuccessScreenTest {

    @get:Rule
    val app = AppWithPlusServer()

    @Test
    fun aPaidSilentPaymentShowsTheSuccessScreenWhoseButtonEndsTheFlowPaid() {
        val silent = SilentFlow(app)
        val (result, flow) = silent.startWithBoundCard()
        // The flow's screen shows the payment going on while the backend's invoice for the card waits.
        assertTrue(flow.findViewById<View>(R.id.silent_loading_progress_bar).isShown)
        app.plusServer.settleInvoice(app.plusServer.invoiceIds().single(), paid = true)

        waitFor { flow.findViewById<TextView>(R.id.success_title)?.text?.isNotEmpty() == true }
        assertEquals("Plus Multi is yours", flow.findViewById<TextView>(R.id.success_title).text.toString())
        assertEquals("Music, films and cashback are on", flow.findViewById<TextView>(R.id.success_text).text.toString())
        assertFalse(flow.isFinishing)
        flow.findViewById<View>(R.id.success_button).performClick()
        assertEquals(silent.offer, (silent.finish(flow, result) as PlusPayPaymentResult.Success).offer)
        silent.host.pause().stop().destroy()
    }
}

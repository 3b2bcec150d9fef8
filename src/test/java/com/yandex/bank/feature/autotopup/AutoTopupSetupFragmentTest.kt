package com.yandex.bank.feature.autotopup

import android.os.Looper
import android.view.View
import android.widget.TextView
import bankserver.BankServer
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishFragment
import com.yandex.bank.widgets.common.MoneyInputView
import java.math.BigDecimal
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/** The auto top-up setup, opened from the offer a finished top-up shows: its amounts are checked and kept by the server. */
@RunWith(RobolectricTestRunner::class)
class AutoTopupSetupFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun text(id: Int) = (host.view(id) as TextView).text.toString()

    private fun shown(id: Int) = host.view(id).visibility == View.VISIBLE

    /** Runs the main looper's clock on, half a second at a time, until [done] holds. */
    private fun waitFor(done: () -> Boolean) = host.idleUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        done()
    }

    /** Tops the account up with the user's card and taps the auto top-up offer the finished top-up shows. */
    private fun openSetupFromTopup() {
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        host.open("bank://screen.open/topup?agreement_id=agreement-${host.uid}")
        host.idleUntil { host.screen() is ReplenishFragment && shown(R.id.paymentMethod) }
        (host.view(R.id.moneyInput) as MoneyInputView).editText.setText("300")
        host.idle()
        host.view(R.id.replenishActionButton).performClick()
        waitFor { shown(R.id.autoTopupOfferButton) }
        host.view(R.id.autoTopupOfferButton).findViewById<View>(R.id.widgetWithButtonButton).performClick()
        host.idleUntil { host.screen() is AutoTopupSetupFragment && shown(R.id.autoTopupSave) }
    }

    @Test
    fun theTopupsOfferOpensTheSetupAndTheSavedAutoTopupIsKeptByTheServer() {
        openSetupFromTopup()
        assertEquals("1000", text(R.id.autoTopupAmount))
        assertEquals("500", text(R.id.autoTopupThreshold))
        assertEquals("Карта •• 4242", text(R.id.autoTopupPaymentMethod))

        (host.view(R.id.autoTopupAmount) as TextView).text = "2000"
        (host.view(R.id.autoTopupThreshold) as TextView).text = "300"
        host.view(R.id.autoTopupSave).performClick()
        waitFor { host.screen() is ReplenishFragment }
        assertEquals(
            BankServer.AutoTopup("autotopup-${host.uid}", "BALANCE_THRESHOLD", BigDecimal(2000), BigDecimal(300), "card-1"),
            host.server.autoTopup(host.uid),
        )
    }

    @Test
    fun anAmountBelowOneTopupsMinimumIsShownAsRefusedAndIsNotSaved() {
        openSetupFromTopup()
        (host.view(R.id.autoTopupAmount) as TextView).text = "5"
        waitFor { shown(R.id.autoTopupAmountError) }
        assertEquals("Не меньше 10 ₽", text(R.id.autoTopupAmountError))

        host.view(R.id.autoTopupSave).performClick()
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
        assertTrue(host.screen() is AutoTopupSetupFragment)
        // The save ended at the check: the button takes taps again.
        assertTrue(host.view(R.id.autoTopupSave).isEnabled)
        assertNull(host.server.autoTopup(host.uid))
    }
}

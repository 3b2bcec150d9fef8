package com.yandex.bank.feature.autotopup

import android.view.View
import android.widget.TextView
import bankserver.BankServer
import com.yandex.bank.feature.autotopup.internal.presentation.result.AutoTopupResultFragment
import com.yandex.bank.feature.autotopup.internal.presentation.setup.AutoTopupSetupFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationFragment
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishFragment
import com.yandex.bank.widgets.common.MoneyInputView
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/**
 * The auto top-up setup, opened from the offer a finished top-up shows: its amounts are checked and kept by the server,
 * and the saved auto top-up's result waits for the server to settle its request.
 */
@RunWith(RobolectricTestRunner::class)
class AutoTopupSetupFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** Tops the account up with the user's card and taps the auto top-up offer the finished top-up shows. */
    private fun openSetupFromTopup() {
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242")
        host.open("bank://screen.open/topup?agreement_id=agreement-${host.uid}")
        host.idleUntil { host.screen() is ReplenishFragment && host.shown(R.id.paymentMethod) }
        (host.view(R.id.moneyInput) as MoneyInputView).editText.setText("300")
        host.idle()
        host.view(R.id.replenishActionButton).performClick()
        host.waitFor { host.shown(R.id.autoTopupOfferButton) }
        host.view(R.id.autoTopupOfferButton).findViewById<View>(R.id.widgetWithButtonButton).performClick()
        host.idleUntil { host.screen() is AutoTopupSetupFragment && host.shown(R.id.autoTopupSave) }
    }

    /** Waits for the saved auto top-up's request to settle and returns the result's title. */
    private fun settledResult(): String {
        host.waitFor { host.screen() is AutoTopupResultFragment && host.shown(R.id.primaryButton) }
        return host.text(R.id.autoTopupSuccessTitle)
    }

    /** The result's button returns to the top-up that offered the setup. */
    private fun closeResult() {
        host.view(R.id.primaryButton).performClick()
        host.waitFor { host.screen() is ReplenishFragment }
    }

    @Test
    fun theTopupsOfferOpensTheSetupAndTheSavedAutoTopupIsKeptByTheServer() {
        openSetupFromTopup()
        assertEquals("1000", host.text(R.id.autoTopupAmount))
        assertEquals("500", host.text(R.id.autoTopupThreshold))
        assertEquals("Карта •• 4242", host.text(R.id.autoTopupPaymentMethod))

        (host.view(R.id.autoTopupAmount) as TextView).text = "2000"
        (host.view(R.id.autoTopupThreshold) as TextView).text = "300"
        host.view(R.id.autoTopupSave).performClick()
        assertEquals("Автопополнение подключено", settledResult())
        closeResult()
        assertEquals(
            BankServer.AutoTopup("autotopup-${host.uid}", "BALANCE_THRESHOLD", BigDecimal(2000), BigDecimal(300), "card-1"),
            host.server.autoTopup(host.uid),
        )
    }

    /** Raising the kept amount is saved only past the second factor's code. */
    @Test
    fun raisingTheKeptAmountIsSavedPastTheSecondFactor() {
        openSetupFromTopup()
        host.view(R.id.autoTopupSave).performClick()
        settledResult()
        closeResult()
        host.view(R.id.autoTopupOfferButton).findViewById<View>(R.id.widgetWithButtonButton).performClick()
        host.idleUntil { host.screen() is AutoTopupSetupFragment && host.shown(R.id.autoTopupSave) }

        (host.view(R.id.autoTopupAmount) as TextView).text = "3000"
        host.view(R.id.autoTopupSave).performClick()
        host.waitFor { host.screen() is CodeConfirmationFragment }
        host.type(host.sentCode())
        assertEquals("Автопополнение изменено", settledResult())
        assertEquals(BigDecimal(3000), host.server.autoTopup(host.uid)!!.amount)
    }

    /** The server takes the save, but the card's bank refuses the mandate: the result tells why and nothing is kept. */
    @Test
    fun aMandateTheCardsBankRefusesEndsTheResultAsNotSetUp() {
        openSetupFromTopup()
        host.server.addPaymentCard(host.uid, "card-1", "Карта •• 4242", declines = true)
        host.view(R.id.autoTopupSave).performClick()
        assertEquals("Автопополнение не подключено", settledResult())
        assertEquals("Банк карты отклонил автопополнение", host.text(R.id.autoTopupSuccessDescription))
        assertNull(host.server.autoTopup(host.uid))
        closeResult()
    }

    @Test
    fun anAmountBelowOneTopupsMinimumIsShownAsRefusedAndIsNotSaved() {
        openSetupFromTopup()
        (host.view(R.id.autoTopupAmount) as TextView).text = "5"
        host.waitFor { host.shown(R.id.autoTopupAmountError) }
        assertEquals("Не меньше 10 ₽", host.text(R.id.autoTopupAmountError))

        host.view(R.id.autoTopupSave).performClick()
        // The save ends at the check: the button takes taps again.
        host.waitFor { host.view(R.id.autoTopupSave).isEnabled }
        assertTrue(host.screen() is AutoTopupSetupFragment)
        assertNull(host.server.autoTopup(host.uid))
    }
}

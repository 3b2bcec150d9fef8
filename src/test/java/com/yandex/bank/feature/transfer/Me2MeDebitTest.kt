/*
 * Exercises the me2me_debit deep link, which loads a pull request by its id into a confirm screen
 * and then a result screen. A test seeds the server with a pull, opens the link and confirms. It
 * passes the second factor with the code the server sent, then checks both the result screen and
 * the debit record the server kept. The result screen also holds the switch for automatic pulls,
 * which asks for a code of its own. The other tests cover a result the network drops and a pull
 * the server learns of only before a retry.
 */
package com.yandex.bank.feature.transfer

import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.TransferMe2MeConfirmFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultFragment
import androidx.appcompat.widget.SwitchCompat
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.widgets.common.OperationProgressView
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/**
 * A pull that another bank of the user's asks for: confirmed, sent past a second factor and credited to the account;
 * its result then lets the bank pull without asking (an auto-pull permission, past a second factor).
 */
@RunWith(RobolectricTestRunner::class)
class Me2MeDebitTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun confirmedPullIsSentPastTheSecondFactorCreditedAndItsBankAllowedToPullWithoutAsking() {
        host.server.addMe2MePull(host.uid, "pull-1", "bank-north", BigDecimal(2500))
        host.open("bank://screen.open/me2me_debit?permission_request_id=pull-1")
        // Waits on the title too, since the fragment is shown before the pull has loaded.
        host.idleUntil { host.screen() is TransferMe2MeConfirmFragment && host.text(R.id.me2meConfirmTitle).isNotEmpty() }
        // The amount 2500 is shown with the currency sign, and the bank id bank-north is shown by
        // its display name.
        assertEquals("2500 ₽", host.text(R.id.me2meConfirmTitle))
        assertEquals("Банк Север", host.text(R.id.me2meConfirmBank))

        host.view(R.id.me2meConfirmButton).performClick()
        host.type(host.sentCode())
        host.idleUntil { host.screen() is Me2MeDebitResultFragment && host.text(R.id.me2meDebitResultTitle) == "Деньги зачислены" }

        // checkNotNull fails the test at once when the server has no debit record for pull-1,
        // rather than at a later null dereference.
        val debit = checkNotNull(host.server.me2meDebit("pull-1"))
        assertEquals("agreement-${host.uid}", debit.getString("agreement_id"))
        assertEquals("SUCCESS", debit.getString("status"))
        assertTrue(debit.getJSONObject("hmac").length() > 0)
        assertEquals(BigDecimal(2500), host.server.balance(host.uid))
        assertTrue(host.shown(R.id.me2meDebitResultWidget))

        // The bank may then pull without asking: allowed past a second factor of its own.
        host.server.sentCodes.remove(host.uid)
        // The earlier code was removed just above, so sentCode here yields the code sent for the
        // switch rather than the one already used for the pull.
        host.view(R.id.enableSwitch).performClick()
        host.type(host.sentCode())
        // The server's record and the checked switch are awaited separately, since each updates on
        // its own.
        host.idleUntil { "bank-north" in host.server.autoPullBanks(host.uid) }
        host.idleUntil { host.screen() is Me2MeDebitResultFragment && (host.view(R.id.enableSwitch) as SwitchCompat).isChecked }
    }

    @Test
    fun pullWhoseResultTheNetworkLosesShowsItUnknownNotFailed() {
        host.server.addMe2MePull(host.uid, "pull-3", "bank-north", BigDecimal(700))
        // Listing the result path in dropped makes the server lose that request, so the result
        // screen never learns the outcome.
        host.server.dropped += "/v1/me2me/debit/get_result"
        host.open("bank://screen.open/me2me_debit?permission_request_id=pull-3")
        host.idleUntil { host.screen() is TransferMe2MeConfirmFragment && host.text(R.id.me2meConfirmTitle).isNotEmpty() }

        host.view(R.id.me2meConfirmButton).performClick()
        host.type(host.sentCode())
        // A lambda, so each call reads the model of the progress view as it is at that moment.
        val progress = { (host.view(R.id.me2meDebitResultProgress) as OperationProgressView).model }
        // Waiting for any model but Progress lets the assertion tell a timeout status apart from
        // any other final status.
        host.idleUntil { host.screen() is Me2MeDebitResultFragment && progress() != OperationProgressView.Model.Progress }
        assertEquals(OperationProgressView.Model.Status(OperationProgressView.StatusIcon.TIMEOUT), progress())
    }

    @Test
    fun pullTheServerDoesNotKnowShowsTheErrorAndRetryLoadsItOnceKnown() {
        // pull-2 is not on the server yet, so the confirm screen loads into its error view and
        // hides the confirm button.
        host.open("bank://screen.open/me2me_debit?permission_request_id=pull-2")
        host.idleUntil { host.screen() is TransferMe2MeConfirmFragment && host.shown(R.id.me2meConfirmErrorView) }
        assertEquals(false, host.shown(R.id.me2meConfirmButton))

        // Added with bank-south before the retry, so the reload finds the pull and names that
        // bank.
        host.server.addMe2MePull(host.uid, "pull-2", "bank-south", BigDecimal(300))
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { host.shown(R.id.me2meConfirmContent) }
        assertEquals("Банк Юг", host.text(R.id.me2meConfirmBank))
        assertEquals(false, host.shown(R.id.me2meConfirmErrorView))
    }
}

/*
 * Opens the account details by a link whose agreement id is built from the host's uid. The first
 * test checks the div data the screen shows against the fake server's account. The second starts
 * with no account, waits for the error view, then adds the account and retries.
 */
package com.yandex.bank.feature.accountdetails

import android.view.View
import com.yandex.bank.sdk.BankSdkTestHost
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class AccountDetailsFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun detailsLinkShowsTheAccountRequisitesFromTheServer() {
        // A zero deposit is enough to make the account known; without it the same link ends at the
        // error view, as the second test shows.
        host.server.deposit(host.uid, BigDecimal.ZERO)
        host.open("bank://screen.open/account_details?agreement_id=agreement-${host.uid}")

        host.idleUntil { host.shownDiv().divData != null }
        val div = host.shownDiv().divData!!
        assertEquals("account_details", div.logId)
        // The expected account number is "40817810" followed by the uid padded to 12 digits: uid
        // 42 gives 40817810000000000042.
        assertTrue(div.states[0].div.json.toString().contains("40817810" + host.uid.toString().padStart(12, '0')))
        assertEquals(View.GONE, host.view(R.id.errorView).visibility)
    }

    @Test
    fun unknownAccountShowsTheErrorAndRetryLoadsAgain() {
        host.open("bank://screen.open/account_details?agreement_id=agreement-${host.uid}")
        host.idleUntil { host.view(R.id.errorView).visibility == View.VISIBLE }

        // The account is added only after the error shows, so the load that finds it is the one
        // the retry starts.
        host.server.deposit(host.uid, BigDecimal.ZERO)
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { host.shownDiv().divData != null }
        assertEquals(View.GONE, host.view(R.id.errorView).visibility)
    }
}

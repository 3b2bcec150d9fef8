/*
 * Checks the transaction deep link, which shows a server-drawn div for one transaction. The div is
 * checked by its log id and by the amount in its JSON, with the error view hidden. A transaction
 * the server lacks shows the error with only a retry, and the retry loads the div once the server
 * has the transaction.
 */
package com.yandex.bank.feature.transactions

import android.view.View
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionInfoFragment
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
class DivTransactionInfoFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun transactionLinkShowsTheTransactionFromTheServer() {
        host.server.deposit(host.uid, BigDecimal(500))
        // A single deposit makes exactly one transaction. single() fails the test if the count is
        // anything else, and it gives that transaction's id.
        val id = host.server.transactions(host.uid).single()
        host.open("bank://screen.open/transaction?id=$id")
        assertTrue(host.screen() is DivTransactionInfoFragment)

        host.idleUntil { host.shownDiv().divData != null }
        val div = host.shownDiv().divData!!
        assertEquals("transaction", div.logId)
        // The amount is formatted with a plus sign and the ruble sign. The test looks for it in
        // the div's first state JSON.
        assertTrue(div.states[0].div.json.toString().contains("+500 ₽"))
        assertEquals(View.GONE, host.view(R.id.errorView).visibility)
    }

    @Test
    fun unknownTransactionShowsTheErrorAndRetryLoadsAgain() {
        // No deposit has been made yet, so the server has no transaction for tx-1.
        host.open("bank://screen.open/transaction?id=tx-1")
        host.idleUntil { host.view(R.id.errorView).visibility == View.VISIBLE }
        assertEquals(View.GONE, host.view(R.id.bank_sdk_error_secondary).visibility)

        host.server.deposit(host.uid, BigDecimal(500))
        // The retry asks again for tx-1, which the link still names. The deposit made just above
        // is what the server then has.
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { host.shownDiv().divData != null }
        assertEquals(View.GONE, host.view(R.id.errorView).visibility)
    }
}

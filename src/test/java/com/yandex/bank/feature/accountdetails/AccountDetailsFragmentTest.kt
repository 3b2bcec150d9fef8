package com.yandex.bank.feature.accountdetails

import android.view.View
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.div.core.view2.Div2View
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

    private fun view(id: Int): View = host.screen()!!.requireView().findViewById(id)

    private fun shownDiv() = (view(R.id.divView) as BankDivView).getChildAt(0) as Div2View

    @Test
    fun detailsLinkShowsTheAccountRequisitesFromTheServer() {
        host.server.deposit(host.uid, BigDecimal.ZERO)
        host.open("bank://screen.open/account_details?agreement_id=agreement-42")

        host.idleUntil { shownDiv().divData != null }
        val div = shownDiv().divData!!
        assertEquals("account_details", div.logId)
        assertTrue(div.states[0].div.json.toString().contains("40817810000000000042"))
        assertEquals(View.GONE, view(R.id.errorView).visibility)
    }

    @Test
    fun unknownAccountShowsTheErrorAndRetryLoadsAgain() {
        host.open("bank://screen.open/account_details?agreement_id=agreement-42")
        host.idleUntil { view(R.id.errorView).visibility == View.VISIBLE }

        host.server.deposit(host.uid, BigDecimal.ZERO)
        view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { shownDiv().divData != null }
        assertEquals(View.GONE, view(R.id.errorView).visibility)
    }
}

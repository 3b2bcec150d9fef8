/*
 * Tests the fps_pay deep link's enrolment screen against the host's server. A test registers a
 * token intent on the server and an app that resolves the return link, then opens the screen and
 * waits for its title. The picked account flows from the toolbar subtitle, through a sheet of
 * accounts, to the enrol button. It then passes through a code the server sent and ends in an
 * activity started with the return link. The server records which account was enrolled for the
 * intent.
 */
package com.yandex.bank.feature.transfer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation.FpsPayEnrollFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

/**
 * The SBPay app's request to pay from an account of the user's: the account picked on the account sheet is enrolled
 * past a second factor, and the user is handed back to the SBPay app with the outcome.
 */
@RunWith(RobolectricTestRunner::class)
class FpsPayEnrollFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** The SBPay app, which takes its way back for [link]. */
    private fun installSbpay(link: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(link)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "sbpay.app"; name = "sbpay.app.ReturnActivity" } }
    )

    /**
     * Waits for both the fragment and a non-empty title, because the fragment is shown before its
     * data has loaded.
     */
    private fun open(intentId: String) {
        host.open("bank://screen.open/fps_pay?token_intent_id=$intentId")
        host.idleUntil { host.screen() is FpsPayEnrollFragment && host.text(R.id.fpsPayEnrollTitle).isNotEmpty() }
    }

    /**
     * Searches the whole window's decor view, since the sheet's rows are not under the fragment's
     * view. single() fails the test unless exactly one RadioButton carries the title.
     */
    private fun sheetRow(title: String) = ArrayList<View>().also {
        host.activity.window.decorView.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT)
    }.filterIsInstance<RadioButton>().single()

    @Test
    fun accountPickedOnTheSheetIsEnrolledPastTheSecondFactorAndTheUserGoesBackToSbpay() {
        host.server.addSavingsAccount(host.uid, "savings-1", "Копилка")
        host.server.addFpsPayIntent("intent-1")
        // Makes the exact success link resolvable by an installed package, so the screen can start
        // it when enrolment succeeds.
        installSbpay("sbpay://enroll/intent-1/success")
        open("intent-1")
        assertEquals("Счёт", host.text(R.id.bank_sdk_toolbar_subtitle))

        host.view(R.id.bank_sdk_toolbar_subtitle).performClick()
        host.idle()
        sheetRow("Копилка").performClick()
        host.idle()
        // Confirms the sheet's choice. The subtitle then changes from "Счёт" to the picked
        // account's name, which the next wait checks.
        host.activity.findViewById<View>(R.id.primaryButton).performClick()
        host.idleUntil { host.text(R.id.bank_sdk_toolbar_subtitle) == "Копилка" }

        host.view(R.id.fpsPayEnrollButton).performClick()
        // Types the code the server sent, passing the second factor that enrolment asks for.
        host.type(host.sentCode())
        // peekNextStartedActivity leaves the started intent in place. The assertion below then
        // consumes it with nextStartedActivity.
        host.idleUntil { shadowOf(host.activity).peekNextStartedActivity() != null }
        assertEquals("sbpay://enroll/intent-1/success", shadowOf(host.activity).nextStartedActivity.data.toString())
        assertEquals("savings-1", host.server.fpsPayEnrollment("intent-1"))
    }

    @Test
    fun requestTheServerDoesNotKnowShowsTheErrorAndRetryLoadsItOnceKnown() {
        // The intent is not added to the server first, so the load fails and shows the error view.
        host.open("bank://screen.open/fps_pay?token_intent_id=intent-2")
        host.idleUntil { host.screen() is FpsPayEnrollFragment && host.shown(R.id.fpsPayEnrollErrorView) }

        host.server.addFpsPayIntent("intent-2")
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { host.text(R.id.fpsPayEnrollTitle).isNotEmpty() }
        assertEquals(false, host.shown(R.id.fpsPayEnrollErrorView))
        // Loading the intent enrols nothing: until the enrol button is used, the server records no
        // account for it.
        assertEquals(null, host.server.fpsPayEnrollment("intent-2"))
    }
}

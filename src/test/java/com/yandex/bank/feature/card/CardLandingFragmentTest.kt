/*
 * Opens the card landing by its link. The first test checks that the terms link in the agreement
 * text starts an activity for the server's terms URL, and that the issue button opens card issue,
 * which issues the application's card. The second opens the landing while signed out, sees the
 * error view, and after signing in retries until the content shows.
 */
package com.yandex.bank.feature.card

import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import bankserver.BankServer
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueFragment
import com.yandex.bank.feature.card.internal.presentation.cardlanding.CardLandingFragment
import com.yandex.bank.sdk.BankSdkTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class CardLandingFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun view(id: Int): View = host.screen()!!.requireView().findViewById(id)

    @Test
    fun landingShowsTheTermsAndIssuesTheCardOfItsApplication() {
        host.open("bank://screen.open/card_landing")
        assertTrue(host.screen() is CardLandingFragment)
        host.idleUntil { view(R.id.content).visibility == View.VISIBLE }

        // The cast fails unless the agreement text carries spans.
        val terms = (view(R.id.textAgreement) as TextView).text as Spanned
        // single requires exactly one clickable span; its onClick is called directly with the text
        // view, as a tap on the link would do.
        terms.getSpans(0, terms.length, ClickableSpan::class.java).single().onClick(view(R.id.textAgreement))
        host.idle()
        assertEquals(Uri.parse(BankServer.CARD_TERMS_URL), shadowOf(host.activity).nextStartedActivity.data)

        view(R.id.buttonIssue).performClick()
        host.idle()
        assertTrue(host.screen() is CardIssueFragment)
        host.idleUntil { (view(R.id.textMessage) as TextView).text.toString() == "Карта выпущена" }
        // The issued card's id is the application's id, "card-application-1", which shows the card
        // came from this landing's application.
        assertEquals(listOf("card-application-1"), host.server.cards(host.uid))
    }

    @Test
    fun failedApplicationShowsTheErrorAndRetryLoadsAgain() {
        host.signOut()
        host.open("bank://screen.open/card_landing")
        host.idleUntil { view(R.id.errorView).visibility == View.VISIBLE }

        // Signing in before the retry makes the reload the load that succeeds, so the content
        // replaces the error view.
        host.signIn()
        view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { view(R.id.content).visibility == View.VISIBLE }
        assertEquals(View.GONE, view(R.id.errorView).visibility)
    }
}

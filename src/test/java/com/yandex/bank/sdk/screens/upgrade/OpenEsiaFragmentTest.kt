/*
 * Checks the screen that sends the user to an external identification page, opened as an activity
 * for result. The page either comes from a server session tied to the user or is taken straight
 * from a start URI in the link. A result returned to the activity closes the screen. A failed
 * session request shows an error whose retry asks again.
 */
package com.yandex.bank.sdk.screens.upgrade

import android.app.Activity
import android.net.Uri
import android.view.View
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.upgrade.presentation.esia.OpenEsiaFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class OpenEsiaFragmentTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    private fun view(id: Int): View = host.screen()!!.requireView().findViewById(id)

    /**
     * Peeks without consuming, so repeated calls see the same pending intent.
     */
    private fun openedPage(): Uri? = shadowOf(host.activity).peekNextStartedActivityForResult()?.intent?.data

    @Test
    fun identificationOpensTheServersSessionPageAndLeavesWhenTheBrowserReturns() {
        host.open("bank://screen.open/open_esia_identification")
        assertTrue(host.screen() is OpenEsiaFragment)
        host.idleUntil { openedPage() != null }

        val page = openedPage()!!
        val session = page.getQueryParameter("session")!!
        // The page's session parameter must map to this user in the server's sessions.
        assertEquals(host.uid, host.server.esiaSessions[session])

        // Takes the pending intent off the queue and answers it with RESULT_OK, as a returning
        // browser would.
        val started = shadowOf(host.activity).nextStartedActivityForResult
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        host.idle()
        assertNull(host.screen())
    }

    @Test
    fun startUriOpensAtOnceAndAFailedRequestRetries() {
        host.open("bank://screen.open/open_esia_identification?esia_start_uri=https%3A%2F%2Fesia.example%2Fstart")
        assertEquals(Uri.parse("https://esia.example/start"), shadowOf(host.activity).nextStartedActivityForResult.intent.data)
        assertTrue(host.server.esiaSessions.isEmpty())

        // Signed out, the session request fails and the error view shows.
        host.signOut()
        host.open("bank://screen.open/open_esia_identification")
        host.idleUntil { view(R.id.errorView).visibility == View.VISIBLE }

        host.signIn()
        view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { openedPage() != null }
        assertEquals(host.uid, host.server.esiaSessions[openedPage()!!.getQueryParameter("session")])
    }
}

/*
 * Drives the SDK's start link through the host and its test server. A known client lands on the
 * main products screen, while a user the server marks as unregistered goes through phone entry,
 * the SMS code and the application status screen. The server both answers the app and is steered
 * by the tests, which read back the confirmed phone and the sent codes and decide the application
 * between steps. Signing out and in on the host makes the session fail and then open again.
 */
package com.yandex.bank.sdk.screens.registration

import android.view.View
import android.widget.EditText
import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.registration.applicationstatus.presentation.RegistrationApplicationStatusFragment
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationFragment
import com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation.PhoneConfirmationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.yandex.mobile.gasstations.R

/** The SDK's start: the session sends a client on to the products, a user with no account through registration. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private val host = BankSdkTestHost()

    @After
    fun tearDown() = host.close()

    /** Starts the SDK as a user with no account and gives [phone] on the registration's first screen. */
    private fun givePhone(phone: String) {
        // The first test shows that without this the start goes straight to the products.
        host.server.addUnregisteredUser(host.uid)
        host.open("bank://screen.open/open_sdk")
        host.idleUntil { host.screen() is PhoneConfirmationFragment && host.shown(R.id.phoneInput) }
        (host.view(R.id.phoneInput) as EditText).setText(phone)
        host.view(R.id.confirmButton).performClick()
    }

    @Test
    fun aClientGoesOnToTheProducts() {
        host.open("bank://screen.open/open_sdk")
        host.idleUntil { host.screen() is MainFragment }
    }

    @Test
    fun aNewUserConfirmsThePhoneWithTheSmsCode() {
        givePhone("+7 900 123-45-67")
        host.type(host.sentCode())
        // The typed number has spaces and dashes, yet the server must record it as "+79001234567",
        // so the formatting is removed before the phone is confirmed.
        host.idleUntil { host.server.confirmedPhone(host.uid) == "+79001234567" }
        // The start screen finds the application under way and follows it on its status screen until it is decided.
        host.idleUntil { host.screen() is RegistrationApplicationStatusFragment && host.shown(R.id.progress) }
        assertEquals("Заявка рассматривается", host.text(R.id.statusTitle))

        host.server.decideRegistration(host.uid, approved = true)
        host.waitFor { host.screen() is MainFragment }
    }

    @Test
    fun aRefusedApplicationShowsTheServersReason() {
        givePhone("+79001234567")
        host.type(host.sentCode())
        host.idleUntil { host.screen() is RegistrationApplicationStatusFragment }

        host.server.decideRegistration(host.uid, approved = false, reason = "Паспорт недействителен")
        host.waitFor { !host.shown(R.id.progress) }
        assertEquals("Заявка отклонена", host.text(R.id.statusTitle))
        assertEquals("Паспорт недействителен", host.text(R.id.statusMessage))
        assertTrue(host.screen() is RegistrationApplicationStatusFragment)
    }

    @Test
    fun aPhoneTheServerRefusesIsToldAndNoCodeIsSent() {
        givePhone("12345")
        host.idleUntil { host.shown(R.id.phoneError) }
        assertEquals("Неверный номер телефона", host.text(R.id.phoneError))
        assertTrue(host.screen() is PhoneConfirmationFragment)
        assertTrue(host.server.sentCodes.isEmpty())
    }

    @Test
    fun aWrongCodeIsRefusedAndTheRightOneStillPasses() {
        givePhone("+79001234567")
        val code = host.sentCode()
        // Changes only the first digit, so the typed code always differs from the sent one: "4821"
        // becomes "1821", and "1821" becomes "2821".
        host.type(if (code.first() == '1') "2" + code.drop(1) else "1" + code.drop(1))
        // A refused code clears the input, and that is what this waits on.
        host.waitFor { (host.view(R.id.codeInput) as EditText).text.isEmpty() }
        assertTrue(host.screen() is CodeConfirmationFragment)
        assertEquals("Неверный код", host.text(R.id.titleTextView))

        // The failed attempt leaves the phone unconfirmed, and the next step proves the right code
        // still passes.
        assertNull(host.server.confirmedPhone(host.uid))

        host.type(code)
        host.idleUntil { host.server.confirmedPhone(host.uid) == "+79001234567" }
    }

    @Test
    fun aSessionThatCannotOpenOffersToTryAgain() {
        // Signed out, the session cannot open, so the error state with its retry button shows;
        // signing in before the retry lets it reach the products.
        host.signOut()
        host.open("bank://screen.open/open_sdk")
        host.idleUntil { host.view(R.id.statusView).visibility == View.VISIBLE && !host.shown(R.id.initialProgress) }

        host.signIn()
        host.view(R.id.bank_sdk_error_retry).performClick()
        host.idleUntil { host.screen() is MainFragment }
    }
}

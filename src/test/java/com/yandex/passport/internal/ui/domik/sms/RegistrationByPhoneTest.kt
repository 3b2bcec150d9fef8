package com.yandex.passport.internal.ui.domik.sms

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.yandex.passport.R
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.fragment
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.openSignIn
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.yandex.passport.internal.SignInServerRule

/** The app's sign-in asks for phone-only accounts too: a phone confirmed by code signs in the phone-only account of that phone. */
@RunWith(RobolectricTestRunner::class)
class RegistrationByPhoneTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()
    private val accounts get() = PassportInitialization.getComponent().accountsRepository

    @Test
    fun newPhoneRegistersAPhoneOnlyAccountAndEndsSignedIn() {
        val account = accounts.find(openSignIn(PHONE).confirmCode().signedIn())!!
        assertEquals(listOf(PassportAccountType.PHONISH, PHONE, PHONE), listOf(account.accountType, account.phoneNumber, account.primaryDisplayName))
    }

    /** Once signed out (off the device), the phone's code signs in the account it registered. */
    @Test
    fun samePhoneSignsInTheSameAccountAgain() {
        val first = openSignIn(PHONE).confirmCode().signedIn()
        accounts.remove(first)
        assertEquals(first, openSignIn(PHONE).confirmCode().signedIn())
    }

    /** The password screen of an account named by the phone offers restoring the phone's phone-only account, which its code signs in. */
    @Test
    fun passwordScreenRestoresThePhoneOnlyAccount() {
        val phoneOnly = openSignIn(PHONE).confirmCode().signedIn()
        accounts.remove(phoneOnly)
        server.addUser(PHONE, "forgotten", info = mapOf("phone_number" to PHONE))
        val signIn = openSignIn(PHONE)
        signIn.fragment<PasswordFragment>(PasswordFragment.TAG).requireView().findViewById<Button>(R.id.button_third).performClick()
        assertEquals(phoneOnly, signIn.confirmCode().signedIn())
    }

    /** Types the code last sent to the phone on the SMS screen. */
    private fun DomikActivity.confirmCode() = apply {
        fragment<SmsFragment>(SmsFragment.TAG).requireView().apply {
            findViewById<EditText>(R.id.edit_code).setText(server.lastSms(PHONE))
            findViewById<Button>(R.id.button_next).performClick()
        }
    }

    /** Waits for the sign-in to end well; answers the account it hands back. */
    private fun DomikActivity.signedIn(): Uid {
        waitFor { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return PassportUiContracts.readAccount(shadowOf(this).resultIntent)!!.uid
    }

    private companion object {
        const val PHONE = "+70001234567"
    }
}

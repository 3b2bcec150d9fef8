package com.yandex.passport.internal.ui.bind_phone

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.signInNew
import com.yandex.passport.internal.ui.bind_phone.sms.BindPhoneSmsFragment
import com.yandex.passport.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import passport.PassportIntentProvider
import com.yandex.passport.internal.SignInServerRule

/** The messenger's auth opens the bind-phone screen for the current account: the code sent to the number typed binds it. */
@RunWith(RobolectricTestRunner::class)
class BindPhoneTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()
    private val accounts get() = PassportInitialization.getComponent().accountsRepository

    @Test
    fun theCodeSentToTheNumberBindsItToTheAccount() {
        val uid = signInNew(server, "driver")
        val screen = open()
        screen.submit(PHONE)
        waitFor { screen.supportFragmentManager.findFragmentByTag(BindPhoneSmsFragment.FRAGMENT_TAG)?.view != null }
        val code = screen.supportFragmentManager.findFragmentByTag(BindPhoneSmsFragment.FRAGMENT_TAG)!!.requireView()
        val error = code.findViewById<TextView>(R.id.text_error)

        // A wrong code is refused with the backend's word, and binds nothing.
        code.findViewById<EditText>(R.id.edit_code).setText("000000")
        code.findViewById<Button>(R.id.button_next).performClick()
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.passport_error_code_invalid), error.text.toString())
        assertFalse(screen.isFinishing)
        assertNull(accounts.find(uid.toUid())!!.phoneNumber)

        // The code sent again replaces the first.
        val first = server.lastSms(PHONE)
        code.findViewById<Button>(R.id.button_resend).performClick()
        waitFor { server.lastSms(PHONE) != first }
        code.findViewById<EditText>(R.id.edit_code).setText(server.lastSms(PHONE))
        code.findViewById<Button>(R.id.button_next).performClick()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(PHONE, accounts.find(uid.toUid())!!.phoneNumber)
    }

    /** An account whose master token the backend no longer takes leaves the device, and the screen says the binding failed. */
    @Test
    fun anAccountWithARevokedTokenIsDropped() {
        val uid = signInNew(server, "driver")
        server.revokeTokens("driver")
        val screen = open()
        screen.submit(PHONE)
        val error = screen.findViewById<TextView>(R.id.text_error)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.passport_error_unknown), error.text.toString())
        assertNull(accounts.find(uid.toUid()))
        assertNull(server.lastSms(PHONE))
    }

    /** The intent that AuthProcessor launches for a limited account: the current one, the account just signed in. */
    private fun open(): BindPhoneActivity =
        Robolectric.buildActivity(BindPhoneActivity::class.java, PassportIntentProvider(context).createBindPhoneIntent(null)).setup().get()

    private fun BindPhoneActivity.submit(number: String) {
        findViewById<EditText>(R.id.edit_phone_number).setText(number)
        findViewById<Button>(R.id.button_next).performClick()
    }

    private companion object {
        const val PHONE = "+79001234567"
    }
}

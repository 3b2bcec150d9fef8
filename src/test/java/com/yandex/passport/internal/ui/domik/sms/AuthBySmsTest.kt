/*
 * Checks signing in with a code sent to the phone, against the rule's sign-in server. In one path
 * the password screen's second button leads to the code screen. In the other, a login offering
 * only sms_code goes straight to that screen from openSignIn. server.lastSms(phone) returns the
 * code last sent to that phone, and the tests type it or a changed form of it.
 */
package com.yandex.passport.internal.ui.domik.sms

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.fragment
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.openSignIn
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.yandex.passport.internal.SignInServerRule

/** An account that may sign in by a code sent to its phone does so from the password screen or, offering only that, from the identifier. */
@RunWith(RobolectricTestRunner::class)
class AuthBySmsTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun passwordScreensSmsButtonSignsInWithTheCodeSentToThePhone() {
        // The phone_number in info is where the server sends the code. Offering password and
        // sms_code, with no magic link, puts the SMS option on the second button.
        val uid = server.addUser("driver", "secret", info = mapOf("phone_number" to "+70001234567"), authMethods = listOf("password", "sms_code"))
        val signIn = openSignIn("driver")
        signIn.fragment<PasswordFragment>(PasswordFragment.TAG).requireView().findViewById<Button>(R.id.button_second).performClick()
        val screen = signIn.fragment<AuthBySmsFragment>(AuthBySmsFragment.TAG).requireView()
        // The skip button stays hidden on this screen when it is reached as a sign-in.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.button_skip).visibility)

        screen.findViewById<EditText>(R.id.edit_code).setText(server.lastSms("+70001234567"))
        screen.findViewById<Button>(R.id.button_next).performClick()
        // Success is seen as the activity finishing, with RESULT_OK and the account's uid in its
        // result intent.
        waitFor { signIn.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertEquals(uid, PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid.value)
    }

    /** Offering only a code, the identifier sends it at once; a wrong code is shown as such and signs nothing in. */
    @Test
    fun wrongCodeSignsNothingIn() {
        // The login is the phone itself, and sms_code is the only method, so no password screen
        // comes first.
        server.addUser("+70007654321", "", info = mapOf("phone_number" to "+70007654321"), authMethods = listOf("sms_code"))
        val signIn = openSignIn("+70007654321")
        val screen = signIn.fragment<AuthBySmsFragment>(AuthBySmsFragment.TAG).requireView()
        val error = screen.findViewById<TextView>(R.id.text_error)

        // Prefixing "1" makes the code differ from the one sent, whatever its value.
        screen.findViewById<EditText>(R.id.edit_code).setText("1" + server.lastSms("+70007654321"))
        screen.findViewById<Button>(R.id.button_next).performClick()
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.passport_error_code_invalid), error.text.toString())
        // The activity stays open, so no account result is returned.
        assertFalse(signIn.isFinishing)
    }
}

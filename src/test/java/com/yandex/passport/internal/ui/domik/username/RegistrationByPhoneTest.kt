package com.yandex.passport.internal.ui.domik.username

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportCredentials
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.fragment
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.openSignIn
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.ui.domik.neophonishlegal.NeoPhonishLegalFragment
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.ui.domik.sms.SmsFragment
import com.yandex.passport.internal.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import signinserver.SignInServer

/** A phone with no account registers one with names; a phone-only account is found again by its phone and names. */
@RunWith(RobolectricTestRunner::class)
class RegistrationByPhoneTest {

    private val server = SignInServer.start()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("passport.backend.url", server.url)
        PassportInitialization.initialize(context, PassportProperties.from(PassportProperties.Builder()
            .addCredentials(KPassportEnvironment.PRODUCTION.passportEnvironment, PassportCredentials.Factory.from("app-id", "app-secret"))))
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("passport.backend.url")
    }

    @Test
    fun newPhoneRegistersAndEndsSignedIn() {
        val signIn = openSignIn(PHONE).confirmCode().giveNames("Ann", "Driver")
        signIn.fragment<NeoPhonishLegalFragment>(NeoPhonishLegalFragment.TAG).requireView().findViewById<Button>(R.id.button_next).performClick()
        waitFor { signIn.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        val uid = PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid
        val account = PassportInitialization.getComponent().accountsRepository.find(uid)!!
        assertEquals(listOf("Ann Driver", PHONE), listOf(account.primaryDisplayName, account.phoneNumber))
    }

    /** The password screen offers a phone-only account its restoring: the confirmed phone and its names sign that account in. */
    @Test
    fun phoneOnlyAccountIsRestoredByItsPhoneAndNames() {
        val uid = server.addUser(PHONE, "forgotten", info = mapOf("phone_number" to PHONE, "firstname" to "Bob", "lastname" to "Driver"))
        val signIn = openSignIn(PHONE)
        signIn.fragment<PasswordFragment>(PasswordFragment.TAG).requireView().findViewById<Button>(R.id.button_third).performClick()
        signIn.confirmCode().giveNames("bob", "driver")
        waitFor { signIn.isFinishing }

        assertEquals(uid, PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid.value)
    }

    /** Names that are not the account's find nothing, and the phone, held by that account, registers no other. */
    @Test
    fun restoreWithOtherNamesSignsNothingIn() {
        server.addUser(PHONE, "forgotten", info = mapOf("phone_number" to PHONE, "firstname" to "Bob", "lastname" to "Driver"))
        val signIn = openSignIn(PHONE)
        signIn.fragment<PasswordFragment>(PasswordFragment.TAG).requireView().findViewById<Button>(R.id.button_third).performClick()
        val toasts = ShadowToast.shownToastCount()
        signIn.confirmCode().giveNames("Rob", "Driver")
        waitFor { ShadowToast.shownToastCount() > toasts }

        assertEquals(context.getString(R.string.passport_error_unknown), ShadowToast.getTextOfLatestToast())
        assertFalse(signIn.isFinishing)
    }

    @Test
    fun wrongCodeIsRefusedAndTheRegistrationWaits() {
        val signIn = openSignIn(PHONE).confirmCode(prefix = "1")
        val error = signIn.fragment<SmsFragment>(SmsFragment.TAG).requireView().findViewById<TextView>(R.id.text_error)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.passport_error_code_invalid), error.text.toString())
        assertFalse(signIn.isFinishing)
    }

    /** The backend takes letters alone in a name; a refused name is shown under the names and registers nothing. */
    @Test
    fun nameWithDigitsIsRefused() {
        val signIn = openSignIn(PHONE).confirmCode().giveNames("Ann2", "Driver")
        val error = signIn.fragment<UsernameInputFragment>(UsernameInputFragment.TAG).requireView().findViewById<TextView>(R.id.text_error)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.passport_error_name_invalid), error.text.toString())
        assertFalse(signIn.isFinishing)
    }

    /** Types the code last sent to the phone, after [prefix], on the SMS screen. */
    private fun DomikActivity.confirmCode(prefix: String = "") = apply {
        fragment<SmsFragment>(SmsFragment.TAG).requireView().apply {
            findViewById<EditText>(R.id.edit_code).setText(prefix + server.lastSms(PHONE))
            findViewById<Button>(R.id.button_next).performClick()
        }
    }

    private fun DomikActivity.giveNames(firstName: String, lastName: String) = apply {
        fragment<UsernameInputFragment>(UsernameInputFragment.TAG).requireView().apply {
            findViewById<EditText>(R.id.edit_first_name).setText(firstName)
            findViewById<EditText>(R.id.edit_last_name).setText(lastName)
            findViewById<Button>(R.id.button_next).performClick()
        }
    }

    private companion object {
        const val PHONE = "+70001234567"
    }
}

package com.yandex.passport.internal.ui.domik.suggestions

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.yandex.passport.R
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.fragment
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverActivity
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.ui.domik.neophonishlegal.NeoPhonishLegalFragment
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.ui.domik.password_creation.PasswordCreationFragment
import com.yandex.passport.internal.widget.LoginValidationIndicator
import com.yandex.passport.internal.ui.domik.sms.SmsFragment
import com.yandex.passport.internal.ui.domik.username.UsernameInputFragment
import com.yandex.passport.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.yandex.passport.internal.SignInServerRule

/**
 * Delete-forever's relogin asks for any type of account: a phone confirmed by code goes on to the names, and the backend
 * finds the accounts holding the phone under them, to choose from; with none, a new account registers by the phone.
 * The app's own sign-in asks for phone-only accounts too, which skip the names (RegistrationByPhoneTest).
 */
@RunWith(RobolectricTestRunner::class)
class AccountSuggestionsTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun phoneNoAccountHoldsRegistersANewAccountWithTheNames() {
        val signIn = reloginByPhone("Ann", "Driver")
        signIn.fragment<NeoPhonishLegalFragment>(NeoPhonishLegalFragment.TAG).requireView().findViewById<Button>(R.id.button_next).performClick()
        val account = PassportInitialization.getComponent().accountsRepository.find(signIn.signedIn())!!
        assertEquals(listOf("Ann Driver", PHONE), listOf(account.primaryDisplayName, account.phoneNumber))
    }

    /** The accounts holding the phone under the names are listed; one that may sign in by a code to its phone signs in by the confirmed one. */
    @Test
    fun accountChosenAmongTheSuggestionsSignsInByThePhone() {
        server.addUser("ann", "secret", "Ann Driver", NAMES)
        val second = server.addUser("ann.driver", "", "Ann D.", NAMES, listOf("sms_code"))
        server.addUser("bob", "secret", "Bob Driver", NAMES + ("firstname" to "Bob"))

        val signIn = reloginByPhone("ann", "driver")
        val rows = signIn.suggestions()
        assertEquals(listOf("Ann Driver", "Ann D."), rows.map { it.findViewById<TextView>(R.id.text_primary_display_name).text.toString() })
        rows[1].performClick()
        assertEquals(second, signIn.signedIn().value)
    }

    /** An account chosen that signs in by password alone goes on to the password screen for its login. */
    @Test
    fun accountChosenThatTakesAPasswordSignsInWithIt() {
        val uid = server.addUser("ann", "secret", "Ann Driver", NAMES)
        val signIn = reloginByPhone("Ann", "Driver")
        signIn.suggestions().single().performClick()
        signIn.fragment<PasswordFragment>(PasswordFragment.TAG).requireView().apply {
            findViewById<EditText>(R.id.edit_password).setText("secret")
            findViewById<Button>(R.id.button_next).performClick()
        }
        assertEquals(uid, signIn.signedIn().value)
    }

    /**
     * None of the accounts found is the user's: another registers as a full account with a login of its own, which the
     * backend checks as it is typed (a taken one is marked), and a password the backend accepts; it signs in.
     */
    @Test
    fun otherAccountRegistersAFullAccountWithItsOwnLogin() {
        server.addUser("ann", "secret", "Ann Driver", NAMES)
        val signIn = reloginByPhone("Ann", "Driver")
        signIn.suggestions()
        signIn.fragment<AccountSuggestionsFragment>(AccountSuggestionsFragment.TAG).requireView()
            .findViewById<View>(R.id.button_other_account_multiple_mode).performClick()
        val screen = signIn.fragment<PasswordCreationFragment>(PasswordCreationFragment.TAG).requireView()
        val indicator = screen.findViewById<LoginValidationIndicator>(R.id.indicator_login_validation)
        // As it opens, the screen checks the login its track carries (the phone: no login); checks run side by side and
        // may answer in any order, so each answer is awaited before the next login is typed.
        waitFor { indicator.state == LoginValidationIndicator.State.INVALID }
        fun check(login: String): LoginValidationIndicator.State {
            screen.findViewById<EditText>(R.id.edit_login).setText(login)
            shadowOf(Looper.getMainLooper()).idle()
            waitFor { indicator.state != LoginValidationIndicator.State.PROGRESS }
            return indicator.state
        }
        assertEquals(LoginValidationIndicator.State.INVALID, check("ann"))
        assertEquals(LoginValidationIndicator.State.VALID, check("ann.driver"))
        // The backend's word on a password refused is shown under the password.
        screen.findViewById<EditText>(R.id.edit_password).setText("abc")
        screen.findViewById<Button>(R.id.button_next).performClick()
        val passwordError = screen.findViewById<TextView>(R.id.text_error_password)
        waitFor { passwordError.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.passport_error_password_short), passwordError.text.toString())
        screen.findViewById<EditText>(R.id.edit_password).setText("secret2")
        screen.findViewById<Button>(R.id.button_next).performClick()
        val account = PassportInitialization.getComponent().accountsRepository.find(signIn.signedIn())!!
        assertEquals("Ann Driver", account.primaryDisplayName)
    }

    /** The rows of the suggestions screen, laid out. */
    private fun DomikActivity.suggestions(): List<View> {
        val list = fragment<AccountSuggestionsFragment>(AccountSuggestionsFragment.TAG).requireView().findViewById<RecyclerView>(R.id.recycler)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Deleting an account the device does not hold, the user goes on to sign in again; on the sign-in the relogin opens,
     * [PHONE] is confirmed by its code and the names are given.
     */
    private fun reloginByPhone(firstName: String, lastName: String): DomikActivity {
        val intent = PassportUiContracts(IntentFactory(context)).deleteAccountContract()
            .createIntent(context, PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 404))
        val delete = Robolectric.buildActivity(DeleteForeverActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(delete).peekNextStartedActivityForResult() != null }
        val picker = Robolectric.buildActivity(BouncerActivity::class.java, shadowOf(delete).nextStartedActivityForResult.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val signIn = Robolectric.buildActivity(DomikActivity::class.java, shadowOf(picker).nextStartedActivityForResult.intent).setup().get()
        signIn.findViewById<EditText>(R.id.passport_edit_login).setText(PHONE)
        signIn.findViewById<Button>(R.id.passport_button_next).performClick()
        signIn.fragment<SmsFragment>(SmsFragment.TAG).requireView().apply {
            findViewById<EditText>(R.id.edit_code).setText(server.lastSms(PHONE))
            findViewById<Button>(R.id.button_next).performClick()
        }
        signIn.fragment<UsernameInputFragment>(UsernameInputFragment.TAG).requireView().apply {
            findViewById<EditText>(R.id.edit_first_name).setText(firstName)
            findViewById<EditText>(R.id.edit_last_name).setText(lastName)
            findViewById<Button>(R.id.button_next).performClick()
        }
        return signIn
    }

    /** Waits for the sign-in to end well; answers the account it hands back. */
    private fun DomikActivity.signedIn(): com.yandex.passport.internal.entities.Uid {
        waitFor { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        return PassportUiContracts.readAccount(shadowOf(this).resultIntent)!!.uid
    }

    private companion object {
        const val PHONE = "+70001234567"
        val NAMES = mapOf("firstname" to "Ann", "lastname" to "Driver", "phone_number" to PHONE)
    }
}

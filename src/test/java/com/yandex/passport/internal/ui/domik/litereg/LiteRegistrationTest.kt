package com.yandex.passport.internal.ui.domik.litereg

import android.app.Activity
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yandex.passport.R
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.network.exception.BackendErrorException
import com.yandex.passport.internal.openSignIn
import com.yandex.passport.internal.ui.base.BottomSheetActivity
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.ui.domik.openwith.OpenWithFragmentDialog
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.ui.domik.litereg.choosepassword.LiteRegChoosePasswordFragment
import com.yandex.passport.internal.ui.domik.litereg.phone.LiteRegPhoneNumberFragment
import com.yandex.passport.internal.ui.domik.litereg.sms.LiteRegSmsFragment
import com.yandex.passport.internal.ui.domik.litereg.username.LiteRegUsernameInputFragment
import com.yandex.passport.internal.waitFor
import io.appmetrica.analytics.ReportLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import com.yandex.passport.internal.SignInServerRule

@RunWith(RobolectricTestRunner::class)
class LiteRegistrationTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The app's login opens the sign-in; an email with no account gets a sign-in link, and once it is opened registers a
     * lite account with names, a confirmed phone (kept with the account) and a password.
     */
    @Test
    fun emailWithNoAccountRegistersALiteAccountOnceItsLinkIsOpened() {
        val signIn = mailLinkTo("ann@mail.example")
        assertTrue(server.openMagicLink("ann@mail.example"))
        signIn.giveNamesAndPhone("Ann", "Driver", "+70001234567")
        signIn.screen(LiteRegSmsFragment.TAG).apply {
            findViewById<EditText>(R.id.edit_code).setText(server.lastSms("+70001234567"))
            findViewById<Button>(R.id.button_next).performClick()
        }
        signIn.screen(LiteRegChoosePasswordFragment.TAG).apply {
            findViewById<EditText>(R.id.edit_password).setText("secret1")
            findViewById<Button>(R.id.button_next).performClick()
        }
        waitFor { signIn.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        val uid = PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid
        val account = PassportInitialization.getComponent().accountsRepository.find(uid)!!
        assertEquals(listOf("Ann Driver", "ann@mail.example", 5, "+70001234567"), listOf(account.primaryDisplayName, account.login, account.aliasType, account.phoneNumber))
        assertEquals(uid, PassportInitialization.getComponent().accountsRepository.currentUid())
    }

    /** A registration that asks for no data registers the lite account as soon as its link is opened. */
    @Test
    fun registrationAskingNoDataRegistersOnceItsLinkIsOpened() {
        server.liteDataNecessity = mapOf("name" to "not_used", "phone_number" to "not_used", "password" to "not_used")
        val signIn = mailLinkTo("dan@mail.example")
        assertTrue(server.openMagicLink("dan@mail.example"))
        waitFor { signIn.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        val uid = PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid
        assertEquals("dan@mail.example", PassportInitialization.getComponent().accountsRepository.find(uid)!!.login)
    }

    /** The SMS screen of a registration has the phone sent another code, which confirms it. */
    @Test
    fun smsScreenSendsAnotherCodeThatConfirmsThePhone() {
        val signIn = mailLinkTo("eve@mail.example")
        assertTrue(server.openMagicLink("eve@mail.example"))
        signIn.giveNamesAndPhone("Eve", "Driver", "+70007654321")
        val first = server.lastSms("+70007654321")
        signIn.screen(LiteRegSmsFragment.TAG).apply {
            findViewById<Button>(R.id.button_resend).performClick()
            waitFor { server.lastSms("+70007654321") != first }
            assertNotEquals(first, server.lastSms("+70007654321"))
            findViewById<EditText>(R.id.edit_code).setText(server.lastSms("+70007654321"))
            findViewById<Button>(R.id.button_next).performClick()
        }
        signIn.screen(LiteRegChoosePasswordFragment.TAG)
    }

    /** A phone left empty is refused by the backend with a code the SDK does not list: the failure is the backend's, shown as unknown. */
    @Test
    fun emptyPhoneIsRefusedWithTheBackendsError() {
        val signIn = mailLinkTo("gil@mail.example")
        assertTrue(server.openMagicLink("gil@mail.example"))
        val reports = ReportLog.entries.size
        signIn.giveNamesAndPhone("Gil", "Driver", "")
        val error = signIn.screen(LiteRegPhoneNumberFragment.TAG).findViewById<TextView>(R.id.text_error)
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.passport_error_unknown), error.text.toString())
        val failure = ReportLog.entries.toList().drop(reports).single { it.name == "backend.failure" }.value as Map<*, *>
        assertEquals("${BackendErrorException::class.java.name}: unknown", failure["error"])
    }

    /** The sign-in's action bar offers the SMS screen's skip while the phone is optional: the account registers without it. */
    @Test
    fun skipInTheActionBarRegistersWithoutThePhone() {
        val signIn = mailLinkTo("fay@mail.example")
        assertTrue(server.openMagicLink("fay@mail.example"))
        signIn.giveNamesAndPhone("Fay", "Driver", "+70001112233")
        signIn.screen(LiteRegSmsFragment.TAG)
        val menu = RoboMenu(signIn)
        assertTrue(signIn.supportActionBar!!.isShowing && signIn.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu))
        signIn.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_skip))
        waitFor { signIn.isFinishing }

        val uid = PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid
        val account = PassportInitialization.getComponent().accountsRepository.find(uid)!!
        assertEquals(listOf("Fay Driver", null), listOf(account.primaryDisplayName, account.phoneNumber))
    }

    /** A lite account that signs in by link waits on the sign-in until the link is opened, then is signed in. */
    @Test
    fun liteAccountSignsInByItsLinkOnceOpened() {
        val uid = server.addUser("bob@mail.example", "", info = mapOf("primary_alias_type" to 5), authMethods = listOf("magic_link"))
        val signIn = mailLinkTo("bob@mail.example")
        Thread.sleep(2_500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(signIn.isFinishing)

        assertTrue(server.openMagicLink("bob@mail.example"))
        waitFor { signIn.isFinishing }
        assertEquals(uid, PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid.value)
    }

    /** The password screen's offer of a link mails one, and the account is signed in once it is opened. */
    @Test
    fun passwordScreenMailsALinkThatSignsIn() {
        val uid = server.addUser("cat@mail.example", "pw", authMethods = listOf("password", "magic_link"))
        val signIn = openSignIn("cat@mail.example")
        signIn.screen(PasswordFragment.TAG).findViewById<Button>(R.id.button_second).performClick()
        waitFor { signIn.findViewById<View>(R.id.passport_text_message).visibility == View.VISIBLE }

        assertTrue(server.openMagicLink("cat@mail.example"))
        waitFor { signIn.isFinishing }
        assertEquals(uid, PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid.value)
    }

    /** While the link is waited for, "open mail" offers the mail apps in a bottom sheet; the one tapped opens and the sheet closes. */
    @Test
    fun openMailOffersTheMailAppsAndOpensTheOneTapped() {
        val mail = ComponentName("mail.example.app", "mail.example.app.Inbox")
        shadowOf(context.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = mail.packageName; applicationInfo = ApplicationInfo().apply { packageName = mail.packageName } })
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_APP_EMAIL); addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val signIn = mailLinkTo("dan@mail.example")
        signIn.findViewById<Button>(R.id.passport_button_open_mail).performClick()
        val sheet = Robolectric.buildActivity(BottomSheetActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val apps = (sheet.supportFragmentManager.fragments.single() as OpenWithFragmentDialog).requireView().findViewById<RecyclerView>(R.id.recycler)
        waitFor { apps.adapter!!.itemCount == 1 }
        apps.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        apps.layout(0, 0, 1000, 1000)
        apps.getChildAt(0).performClick()
        assertEquals(mail.packageName, shadowOf(sheet).nextStartedActivity.component!!.packageName)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isFinishing)
    }

    /** From the app's login through the account picker to the sign-in, where [email] is given and a link mailed to it. */
    private fun mailLinkTo(email: String): DomikActivity =
        openSignIn(email).also { signIn -> waitFor { signIn.findViewById<View>(R.id.passport_text_message).visibility == View.VISIBLE } }

    /** Gives the registration's names, then its phone number, whose code the backend sends. */
    private fun DomikActivity.giveNamesAndPhone(firstName: String, lastName: String, phone: String) {
        screen(LiteRegUsernameInputFragment.className).apply {
            findViewById<EditText>(R.id.edit_first_name).setText(firstName)
            findViewById<EditText>(R.id.edit_last_name).setText(lastName)
            findViewById<Button>(R.id.button_next).performClick()
        }
        screen(LiteRegPhoneNumberFragment.TAG).apply {
            findViewById<EditText>(R.id.edit_phone_number).setText(phone)
            findViewById<Button>(R.id.button_next).performClick()
        }
    }

    /** Waits for the lite registration screen under [tag] and answers its view. */
    private fun DomikActivity.screen(tag: String): View {
        var fragment: Fragment? = null
        waitFor { fragment = supportFragmentManager.findFragmentByTag(tag); fragment?.view != null }
        return fragment!!.requireView()
    }
}

/*
 * Drives the SDK's profile menu, opened by the profile link, for a host user signed in with a
 * first name, a last name and an email. The tests find menu rows by their name text, matched
 * against the app's string resources. They click a row and check either the screen that follows or
 * the LaunchBrowserActivity the SDK starts. The logout test confirms the dialog and waits until
 * the sign-in library no longer holds the account and the app's auth state is LoggedOut. It then
 * opens the app's bank link in MainActivity and expects AuthActivity to start.
 */
package com.yandex.bank.sdk.screens.menu

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import auth.AuthState
import com.yandex.bank.feature.about.internal.presentation.AboutFragment
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.menu.presentation.MenuFragment
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.Passport
import com.yandex.passport.api.PassportUid
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.login.AuthActivity
import ru.yandex.mobile.gasstations.view.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class MenuFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The cast to AppComponentImpl gives access to authManager, which the logout test reads.
     */
    private val app = AppDependencies.appComponent() as AppComponentImpl

    /**
     * These profile fields give the menu its content: the first and last names are joined with a
     * space on the name row, and the email starts the email row.
     */
    private val host = BankSdkTestHost(mapOf("firstname" to "Иван", "lastname" to "Петров", "native_default_email" to "ivan@example.com"))

    @After
    fun tearDown() = host.close()

    /** The menu's rows, laid out. */
    private fun rows(): RecyclerView = (host.view(R.id.recycler) as RecyclerView).apply {
        // Measuring and laying out on each call makes the list bind its rows, so that findViewById
        // and getChildAt can see them.
        measure(0, 0)
        layout(0, 0, 1000, 3000)
    }

    private fun openMenu() {
        host.open("bank://screen.open/profile")
        // The menu counts as ready once the user name row has been bound.
        host.idleUntil { rows().findViewById<View>(R.id.userFullNameTextView) != null }
    }

    @Test
    fun profileLinkShowsTheAccountAndItsSectionOpensItsScreen() {
        openMenu()
        assertTrue(host.screen() is MenuFragment)
        assertEquals("Иван Петров", (host.view(R.id.userFullNameTextView) as TextView).text.toString())
        assertTrue((host.view(R.id.userEmailTextView) as TextView).text.startsWith("ivan@example.com"))

        // The row whose name text equals the about title is clicked; single fails the test if no
        // row matches or more than one does.
        val about = (0 until rows().childCount).map { rows().getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.name)?.text == context.getString(R.string.bank_sdk_settings_about_sdk_title) }
        about.performClick()
        host.idle()

        assertTrue(host.screen() is AboutFragment)
    }

    @Test
    fun faqRowOpensTheQuestionsPage() {
        openMenu()
        (0 until rows().childCount).map { rows().getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.name)?.text == context.getString(R.string.bank_sdk_dashboard_menu_faq) }
            .performClick()

        // The browser activity is started later, so the looper runs until one is queued; peek
        // leaves it for nextStartedActivity to take.
        host.idleUntil { shadowOf(host.activity).peekNextStartedActivity() != null }
        val browser = shadowOf(host.activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, browser.component?.className)
        // The FAQ page URL must end with the webview-sdk/qa path.
        assertTrue(browser.data.toString().endsWith("webview-sdk/qa"))
    }

    @Test
    fun emailOpensTheAccountsProfilePage() {
        openMenu()
        host.view(R.id.userEmailTextView).performClick()

        host.idleUntil { shadowOf(host.activity).peekNextStartedActivity() != null }
        val browser = shadowOf(host.activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, browser.component?.className)
        // The email row opens a page on the sign-in server, so the URL starts with that server's
        // address.
        assertTrue(browser.data.toString().startsWith(host.signInServer.url))
    }

    /** The SDK's logout signs the app out with it: the app's bank link then asks for sign-in first. */
    @Test
    fun confirmedLogoutSignsTheAppOutAndItsBankLinkAsksForSignInAgain() {
        openMenu()
        rows().findViewById<View>(R.id.buttonLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Logout counts as done once getAccount for the user's uid in the production environment
        // fails, meaning the account was dropped.
        host.idleUntil { runBlocking { Passport.createPassportApi(context).getAccount(PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, host.uid)) }.isFailure }
        host.waitFor { app.authManager().getAccountState() is AuthState.LoggedOut }

        // The app's own scheme wraps the SDK's profile link, encoded, in its url parameter.
        val link = Uri.parse("yandexgasstations://bank?url=" + Uri.encode("bank://screen.open/profile"))
        Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java).setData(link)).setup()
        // Each try drains the activities the application started and looks for one aimed at
        // AuthActivity; waitFor keeps trying while none has started yet.
        host.waitFor { generateSequence { shadowOf(context).nextStartedActivity }.any { it.component?.className == AuthActivity::class.java.name } }
    }
}

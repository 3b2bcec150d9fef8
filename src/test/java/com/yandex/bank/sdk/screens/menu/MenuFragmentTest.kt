package com.yandex.bank.sdk.screens.menu

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.feature.about.internal.presentation.AboutFragment
import com.yandex.bank.feature.webview.internal.browser.LaunchBrowserActivity
import com.yandex.bank.sdk.BankSdkTestHost
import com.yandex.bank.sdk.screens.menu.presentation.MenuFragment
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.Passport
import com.yandex.passport.api.PassportUid
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
class MenuFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    private val host = BankSdkTestHost(mapOf("firstname" to "Иван", "lastname" to "Петров", "native_default_email" to "ivan@example.com"))

    @After
    fun tearDown() = host.close()

    /** The menu's rows, laid out. */
    private fun rows(): RecyclerView = (host.view(R.id.recycler) as RecyclerView).apply {
        measure(0, 0)
        layout(0, 0, 1000, 3000)
    }

    private fun openMenu() {
        host.open("bank://screen.open/profile")
        host.idleUntil { rows().findViewById<View>(R.id.userFullNameTextView) != null }
    }

    @Test
    fun profileLinkShowsTheAccountAndItsSectionOpensItsScreen() {
        openMenu()
        assertTrue(host.screen() is MenuFragment)
        assertEquals("Иван Петров", (host.view(R.id.userFullNameTextView) as TextView).text.toString())
        assertTrue((host.view(R.id.userEmailTextView) as TextView).text.startsWith("ivan@example.com"))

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

        host.idleUntil { shadowOf(host.activity).peekNextStartedActivity() != null }
        val browser = shadowOf(host.activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, browser.component?.className)
        assertTrue(browser.data.toString().endsWith("webview-sdk/qa"))
    }

    @Test
    fun emailOpensTheAccountsProfilePage() {
        openMenu()
        host.view(R.id.userEmailTextView).performClick()

        host.idleUntil { shadowOf(host.activity).peekNextStartedActivity() != null }
        val browser = shadowOf(host.activity).nextStartedActivity
        assertEquals(LaunchBrowserActivity::class.java.name, browser.component?.className)
        assertTrue(browser.data.toString().startsWith(host.signInServer.url))
    }

    @Test
    fun confirmedLogoutSignsTheAccountOutAndStartsOver() {
        openMenu()
        val menu = host.screen()
        rows().findViewById<View>(R.id.buttonLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idleUntil { runBlocking { Passport.createPassportApi(context).getAccount(PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, host.uid)) }.isFailure }
        assertTrue(host.screen() is MenuFragment)
        assertNotSame(menu, host.screen())
    }
}

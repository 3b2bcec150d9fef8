package com.yandex.passport.internal.ui.domik.identifier

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.yandex.passport.R
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.openIdentifier
import com.yandex.passport.internal.ui.browser.SocialBrowserActivity
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.yandex.passport.internal.SignInServerRule

/** A social button on the app's sign-in identifier opens its network's page; the code the page hands back signs the account in. */
@RunWith(RobolectricTestRunner::class)
class SocialButtonsTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()

    /** Taps the identifier's button [id]; answers the network's page the browser opens. */
    private fun DomikActivity.tapSocial(id: Int): Intent {
        // The screens started on the way here are not the page.
        while (shadowOf(this).nextStartedActivity != null) continue
        findViewById<View>(id).performClick()
        var page: Intent? = null
        waitFor { page = shadowOf(this).nextStartedActivity; page != null }
        return page!!
    }

    private fun DomikActivity.returnFromPage(page: Intent, code: String) {
        val returnUrl = page.data!!.getQueryParameter("retpath")
        shadowOf(this).receiveResult(page, Activity.RESULT_OK, Intent().setData(Uri.parse("$returnUrl?code=$code")))
    }

    @Test
    fun socialButtonSignsInOnItsNetworksPage() {
        val uid = server.addUser("mr-driver", "", authMethods = listOf("social_mr"))
        val identifier = openIdentifier()

        val page = identifier.tapSocial(R.id.passport_button_social_5)
        assertEquals(SocialBrowserActivity::class.java.name, page.component!!.className)
        assertTrue(page.data.toString().startsWith(server.url.trimEnd('/') + "/1/bundle/social/start/?provider=mr&"))

        identifier.returnFromPage(page, server.socialSignIn("mr-driver"))
        waitFor { identifier.isFinishing }
        assertEquals(uid, PassportUiContracts.readAccount(shadowOf(identifier).resultIntent)!!.uid.value)
    }

    /** A code the sign-in server never handed out signs nothing in: the identifier stays, with the error. */
    @Test
    fun codeTheServerNeverGaveSignsNothingIn() {
        val identifier = openIdentifier()
        val page = identifier.tapSocial(R.id.passport_button_social_1)
        identifier.returnFromPage(page, "forged")

        val error = identifier.findViewById<TextView>(R.id.passport_text_error)
        waitFor { error.visibility == View.VISIBLE }
        assertFalse(identifier.isFinishing)
    }

    /** Back from the page to the page's screen made again (as after its process was gone) cancels it, as it does when kept. */
    @Test
    fun backFromThePageToItsScreenMadeAgainCancels() {
        val page = openIdentifier().tapSocial(R.id.passport_button_social_1)
        val browser = Robolectric.buildActivity(SocialBrowserActivity::class.java, page).setup().recreate()
        assertTrue(browser.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser.get()).resultCode)
    }
}

package com.yandex.passport.internal.ui.challenge.delete

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.signInNew
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.waitFor
import com.yandex.passport.internal.findWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
 * The UI API's delete-account contract opens the account's delete page, signed in as the account.
 * The app opens no such screen: the test opens it by its contract, under the app's own start.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteForeverTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()
    private val contract get() = PassportUiContracts(IntentFactory(context)).deleteAccountContract()

    @Test
    fun theDeletePageOfASignedInAccountDeletesItAndTheAccountLeavesTheDevice() {
        val uid = signIn("driver")
        val screen = open(uid)
        var webView: WebView? = null
        waitFor { screen.window.decorView.findWebView()?.also { webView = it } != null }
        val session = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("/auth/session/", session.path)
        val page = Uri.parse(session.getQueryParameter("retpath"))
        assertEquals("/profile/delete", page.path)

        // The page, having deleted the account, goes on to the address it was told to return to.
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, page.getQueryParameter("retpath")))
        waitFor { screen.isFinishing }
        assertTrue(contract.parseResult(shadowOf(screen).resultCode, shadowOf(screen).resultIntent).isSuccess)
        assertNull(PassportInitialization.getComponent().accountsRepository.find(uid.toUid()))
    }

    /** An account the device does not hold is asked about first; going on, it must sign in again, which failing fails the deletion. */
    @Test
    fun anAccountNotOnTheDeviceIsConfirmedFirstThenSignsInAgain() {
        val uid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 404)
        val refused = open(uid)
        button(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).resultCode)

        val confirmed = open(uid)
        button(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(confirmed).peekNextStartedActivityForResult() != null }
        val relogin = shadowOf(confirmed).nextStartedActivityForResult
        assertEquals(BouncerActivity::class.java.name, relogin.intent.component!!.className)
        assertEquals(uid.toUid(), LoginProperties.fromBundle(relogin.intent.extras!!).selectedUid)
        shadowOf(confirmed).receiveResult(relogin.intent, Activity.RESULT_CANCELED, null)
        waitFor { confirmed.isFinishing }
        assertEquals(6, shadowOf(confirmed).resultCode)
        assertTrue(contract.parseResult(6, null).isFailure)
    }

    /** Opens the screen that the contract's intent for [uid] resolves to. */
    private fun open(uid: PassportUid): DeleteForeverActivity {
        val intent = contract.createIntent(context, uid)
        assertEquals(DeleteForeverActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(DeleteForeverActivity::class.java, intent).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun button(which: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)

    /** Signs [login] in from the app's login with its password; answers its uid. */
    private fun signIn(login: String): PassportUid = signInNew(server, login)
}

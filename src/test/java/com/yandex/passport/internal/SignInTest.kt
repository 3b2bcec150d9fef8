/*
 * Tests signing in through the SDK's own screens against the local sign-in server. It covers
 * password, social and session-cookie sign-ins, sign-in with a saved password, revoked tokens, and
 * signing in again from a track. Most tests reach the sign-in through the app's login path (via
 * openIdentifier and the shared signIn extension, which wait on the screens' outcomes). They then
 * read the result intent and check the account through KPassportApiImpl. The api field is rebuilt
 * before each test, after the rule has pointed the backend URL at that test's server. Requests the
 * screens do not make are sent through the api's request dispatcher off the main thread.
 */
package com.yandex.passport.internal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.yandex.passport.R
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.LoginOutcome
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportUid
import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.api.exception.PassportFailedResponseException
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.TrackId
import com.yandex.passport.internal.methods.PassportMethod
import com.yandex.passport.internal.methods.TrackIdArgument
import com.yandex.passport.internal.methods.requester.requestMethodOnDefault
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.impl.KPassportApiImpl
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.network.exception.BackendErrorException
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.browser.SocialBrowserActivity
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.ui.domik.identifier.IdentifierViewModel
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A fresh api is made for each test, so it never outlives the server it was built against.
     */
    private lateinit var api: KPassportApiImpl

    @Before
    fun setUp() {
        api = KPassportApiImpl(context)
    }

    /** Signs in from the app's login; a filter of other account [types] than the app's is asked for by a sign-in of its own. */
    private fun signIn(login: String, password: String, vararg types: PassportAccountType, cookie: Cookie? = null): DomikActivity {
        // With no types, the sign-in goes through the app's login and picker, as users reach it.
        if (types.isEmpty()) return openIdentifier().signIn(login, password, cookie)
        val filter = Filter.Builder().setPrimaryEnvironment(KPassportEnvironment.PRODUCTION).includeAccountTypes(*types).build()
        // Otherwise a login intent is built with a production filter that includes only the given
        // account types.
        val intent = IntentFactory(context).createLoginIntent(context, LoginProperties.from(LoginProperties.Builder().setFilter(filter)))
        return Robolectric.buildActivity(DomikActivity::class.java, intent).setup().get().signIn(login, password, cookie)
    }

    @Test
    fun signedInAccountGetsATokenThatCanBeDropped() = runBlocking {
        // The display name and the profile's firstname are distinct values, so each check below
        // reads the right field.
        val uid = server.addUser("driver", "secret", "Driver One", mapOf("firstname" to "Ann"))

        val activity = signIn("driver", "secret")
        val outcome = PassportUiContracts.parseLoginOutcome(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)

        val success = outcome as LoginOutcome.Success
        assertEquals(uid, success.uid.value)
        assertEquals("Driver One", success.name)
        val account = api.getAccount(success.uid).getOrThrow()
        assertEquals("Ann", account.firstName)
        // The account just signed in also becomes the current one.
        assertEquals(account, api.getCurrentAccount().getOrThrow())
        val token = api.getToken(success.uid).getOrThrow()
        // Asking twice answers the same token, so getToken reuses it until it is dropped.
        assertEquals(token, api.getToken(success.uid).getOrThrow())
        api.dropToken(token.value).getOrThrow()
        assertTrue(token != api.getToken(success.uid).getOrThrow())
        // trimEnd keeps the expected prefix from getting a double slash when the server URL ends
        // in one.
        assertTrue(api.getAuthorizationUrl {
            setUid(success.uid); setReturnUrl("https://fuel.example/"); setTld("ru")
        }.getOrThrow().startsWith(server.url.trimEnd('/') + "/auth/session/?track_id="))
    }

    @Test
    fun wrongPasswordAndFilteredTypesSignNothingIn() = runBlocking {
        server.addUser("driver", "secret")

        val wrong = signIn("driver", "guess")
        // A wrong password leaves the user on the password screen, which shows the
        // incorrect-password error.
        assertEquals(wrong.getString(R.string.passport_error_password_incorrect), wrong.passwordError())
        // An unknown login is stopped on the identifier screen, with the account-not-found error.
        assertEquals(context.getString(R.string.passport_error_account_not_found),
            signIn("nobody", "secret").findViewById<TextView>(R.id.passport_text_error).text)
        // A regular account is refused by a filter that asks only for social accounts, with the
        // account-type error.
        val filtered = signIn("driver", "secret", PassportAccountType.SOCIAL)
        assertEquals(context.getString(R.string.passport_error_account_type), filtered.findViewById<TextView>(R.id.passport_text_error).text)
        assertTrue(!wrong.isFinishing)
        // None of these sign-ins finished the activity or set a result, so the code stays
        // canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).resultCode)
    }

    /** The social network's page comes back to the app with a code, which signs the account in. */
    @Test
    fun loginOfferedOnlyASocialNetworkSignsInOnItsPage() {
        // The account's only way in is the VK social network, so the identifier sends the user to
        // that network's page instead of asking for a password.
        val uid = server.addUser("vk-driver", "", authMethods = listOf("social_vk"))
        val activity = openIdentifier()
        // What the app's login and the picker started before.
        shadowOf(context).clearNextStartedActivities()

        activity.findViewById<EditText>(R.id.passport_edit_login).setText("vk-driver")
        activity.findViewById<Button>(R.id.passport_button_next).performClick()
        var page: Intent? = null
        // nextStartedActivity takes intents off the queue, which is why it was cleared above: the
        // first one left is the social page.
        waitFor { page = shadowOf(activity).nextStartedActivity; page != null }

        assertEquals(SocialBrowserActivity::class.java.name, page!!.component!!.className)
        assertTrue(page!!.data.toString().startsWith(server.url.trimEnd('/') + "/1/bundle/social/start/?provider=vk&"))

        // The page's retpath is where the network sends the browser back. The test returns to it
        // with a code the server issues for this login.
        val returnUrl = page!!.data!!.getQueryParameter("retpath")
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, Intent().setData(Uri.parse("$returnUrl?code=${server.socialSignIn("vk-driver")}")))
        waitFor { activity.isFinishing }
        assertEquals(uid, PassportUiContracts.readAccount(shadowOf(activity).resultIntent)!!.uid.value)
    }

    /** The change-password page hands the password screen the web session's cookie; it signs the account in. */
    @Test
    fun sessionCookieSignsTheAccountIn() = runBlocking {
        val uid = server.addUser("driver", "secret", "Driver One", mapOf("firstname" to "Ann"))
        val expired = Cookie(Environment.PRODUCTION, "https://passport.example/", "Session_id=gone")
        // The cookie's session is unknown to the server, so the sign-in fails with the
        // unknown-error toast and the screen stays open.
        val refused = signIn("driver", "", cookie = expired)
        assertEquals(context.getString(R.string.passport_error_unknown), ShadowToast.getTextOfLatestToast())
        assertTrue(!refused.isFinishing)

        // The session id comes from the server for this login, so this cookie's session is valid.
        val cookie = Cookie(Environment.PRODUCTION, "https://passport.example/", "yandexuid=7; Session_id=${server.openSession("driver")}")
        val outcome = signIn("driver", "", cookie = cookie).let { PassportUiContracts.parseLoginOutcome(shadowOf(it).resultCode, shadowOf(it).resultIntent) }

        val success = outcome as LoginOutcome.Success
        assertEquals(uid, success.uid.value)
        assertEquals("Ann", api.getAccount(success.uid).getOrThrow().firstName)
        assertEquals(success.uid, api.getCurrentAccount().getOrThrow()!!.uid)
        assertTrue(api.getToken(success.uid).getOrThrow().value.isNotEmpty())
    }

    /** A login that comes with its saved password signs in at once; a wrong one opens the password screen with its error. */
    @Test
    fun savedPasswordSignsInAtOnce() {
        val uid = server.addUser("driver", "secret")

        // The wrong saved password does not sign in; it lands on the password screen with the
        // incorrect-password error.
        val wrong = startWithSavedPassword("driver", "guess")
        // startWithSavedPassword does not wait, so the test waits itself until the error is
        // visible.
        waitFor { wrong.supportFragmentManager.findFragmentByTag(PasswordFragment.TAG)?.view?.findViewById<View>(R.id.text_error)?.visibility == View.VISIBLE }
        assertEquals(wrong.getString(R.string.passport_error_password_incorrect), wrong.passwordError())

        val right = startWithSavedPassword("driver", "secret")
        // The right password finishes the sign-in without the password screen being filled in.
        waitFor { right.isFinishing }
        assertEquals(uid, PassportUiContracts.readAccount(shadowOf(right).resultIntent)!!.uid.value)
    }

    /** The app's identifier handed [login] with its [password], as a saved credential comes. */
    private fun startWithSavedPassword(login: String, password: String): DomikActivity {
        val activity = openIdentifier()
        // The login properties are read back from the intent the app's login opened, so the track
        // carries the same filter and settings as a real sign-in.
        val properties = LoginProperties.fromBundle(activity.intent.extras!!)
        // The login and password are handed straight to the identifier's view model, as a saved
        // credential would arrive, bypassing the typed fields.
        ViewModelProvider(activity)[IdentifierViewModel::class.java].authorize(AuthTrack.create(properties, null).copyWithLogin(login, true).withPassword(password))
        return activity
    }

    @Test
    fun revokedMasterTokenAsksToSignInAgain() = runBlocking {
        server.addUser("driver", "secret")
        val activity = signIn("driver", "secret")
        val uid: PassportUid = PassportUiContracts.readAccount(shadowOf(activity).resultIntent)!!.uid

        // The server drops the account's tokens, while the device still holds the account.
        server.revokeTokens("driver")

        // With its master token revoked, the account cannot get a token and is reported as not
        // authorized.
        assertTrue(api.getToken(uid).exceptionOrNull() is PassportAccountNotAuthorizedException)
        // The same uid number in the testing environment names no saved account, so no token comes
        // back.
        assertNull(api.getToken(PassportUid.Factory.from(KPassportEnvironment.TESTING, uid.value)).getOrNull())
        val failure = api.getAuthorizationUrl { setUid(uid); setReturnUrl("https://fuel.example/"); setTld("ru") }.exceptionOrNull()
        assertEquals(BackendError.OAUTH_TOKEN_INVALID, (failure as BackendErrorException).backendError)
    }

    /** The track a signed-in account opens (its authorization URL's) signs that account in again, once. */
    @Test
    fun trackOfASignedInAccountSignsItIn() = runBlocking {
        val uid = server.addUser("driver", "secret")
        // The signed-in account opens a track through its authorization URL and is then logged
        // out, so the track is the only way back in.
        val account = PassportUiContracts.readAccount(shadowOf(signIn("driver", "secret")).resultIntent)!!
        val url = api.getAuthorizationUrl { setUid(account.uid); setReturnUrl("https://fuel.example/"); setTld("ru") }.getOrThrow()
        api.logout(account.uid).getOrThrow()

        val track = TrackId(Environment.PRODUCTION, Uri.parse(url).getQueryParameter("track_id")!!)
        val method = PassportMethod.AuthorizeByTrackId(TrackIdArgument(track))
        // The track signs the account in again, and the account is back on the device.
        assertEquals(uid, request(method).getOrThrow().uid.value)
        assertEquals(uid, api.getAccount(account.uid).getOrThrow().uid.value)
        // A second use of the same track fails, so a track signs an account in only once.
        assertTrue(request(method).exceptionOrNull() is PassportFailedResponseException)
    }

    /** Requests [method] as applications do, off the main thread, while the main looper runs. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private fun <T> request(method: PassportMethod<T>): Result<T> {
        // The request runs on the default dispatcher while waitFor keeps idling the main looper,
        // so work the request posts to the main thread can run.
        val answer = CoroutineScope(Dispatchers.Default).async {
            api.requestDispatcher.requestMethodOnDefault(method, PassportFailedResponseException::class)
        }
        waitFor { answer.isCompleted }
        // getCompleted is experimental API, hence the opt-in. It is called only after isCompleted
        // holds, which it requires. If waitFor times out first, getCompleted throws instead.
        return answer.getCompleted()
    }
}

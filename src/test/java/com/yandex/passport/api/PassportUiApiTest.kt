/*
 * Drives the app's auth screens and the public Passport API side by side, checking that both see
 * the same account. The tests cover login and logout through the sign-in screen, auto-login on the
 * map screen's first start, and auto-login refusing one saved account. Activities that others
 * start for a result are not run by Robolectric: the tests build each one from its recorded intent
 * and hand the result back to its caller by hand. Accounts are either signed in on the local
 * server or saved straight into the accounts repository.
 */
package com.yandex.passport.api

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import auth.AuthState
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.logOutOn
import com.yandex.passport.internal.openAuth
import com.yandex.passport.internal.signIn
import com.yandex.passport.internal.waitFor
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.api.exception.PassportAutoLoginImpossibleException
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.yandex.mobile.gasstations.view.login.AuthAction
import ru.yandex.mobile.gasstations.view.main.MainActivity
import com.yandex.passport.internal.SignInServerRule

@RunWith(RobolectricTestRunner::class)
class PassportUiApiTest {

    /**
     * A new local sign-in server is started for each test, and the backend URL property points to
     * it only while the test runs.
     */
    @get:Rule val serverRule = SignInServerRule()
    private val server = serverRule.server
    /**
     * The cast to the implementation reaches appInitializer and authManager, which the tests read
     * directly.
     */
    private val app = AppDependencies.appComponent() as AppComponentImpl
    private val accounts = PassportInitialization.getComponent().accountsRepository

    @Before
    fun setUp() {
        // No test goes on until the app has published an initialization state, so the screens
        // never open before the app is set up.
        waitFor { app.appInitializer.initializationState.value != null }
    }

    /** The app's sign-in screen logs in through the UI API (picker, sign-in) and logs out (sheet, logout screen), dropping the token. */
    @Test
    fun theAppsSignInScreenLogsInAndOutThroughTheUiApi() {
        val uid = server.addUser("driver", "secret")
        val auth = openAuth(AuthAction.Login)
        // The app's sign-in screen starts the account picker for a result, and the picker then
        // starts the sign-in screen.
        val started = shadowOf(auth).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(BouncerActivity::class.java, started.intent).setup().get()
        val login = shadowOf(picker).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(DomikActivity::class.java, login.intent).setup().get()
        screen.signIn("driver", "secret")
        // Results go back innermost first: the sign-in's result to the picker, then the picker's
        // to the app's screen. Only then can that screen finish.
        shadowOf(picker).receiveResult(login.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(auth).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        waitFor { auth.isFinishing }

        val signedIn = app.authManager().getAccountState() as AuthState.AuthSuccess
        assertEquals(uid, signedIn.account.uid)
        val passportUid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, uid)
        val api = Passport.createPassportApi(RuntimeEnvironment.getApplication())
        // The token the app stored must equal the one the API hands out for the same uid, so both
        // sides hold one account.
        assertEquals(signedIn.account.token, runBlocking { api.getToken(passportUid).getOrThrow().value })

        logOutOn(openAuth(AuthAction.Logout))

        assertEquals(AuthState.LoggedOut, app.authManager().getAccountState())
        assertNull(runBlocking { api.getCurrentAccount().getOrThrow() })
        // getToken still succeeds but answers another value, showing that the earlier token is no
        // longer the one handed out.
        assertNotEquals(signedIn.account.token, runBlocking { api.getToken(passportUid).getOrThrow().value })
    }

    /** On the map screen's first start, an account the device holds and the app has not signed in is auto-logged in. */
    @Test
    fun theMapsFirstStartAutoLogsInTheDevicesAccount() {
        val uid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 41).toUid()
        // The account is put into the repository without being made current. It differs from the
        // child case below only in uid, names and one numeric field.
        accounts.save(PassportAccountImpl(uid, "x-41", "driver", "Driver", null, null, null, null, null, 1, false, false))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // authEvents stays null until the map screen has finished its auto-login attempt.
        waitFor { main.mainViewModel.authEvents.value != null }

        // Unit in authEvents is how the map screen reports that auto-login succeeded.
        assertEquals(Unit, main.mainViewModel.authEvents.value)
        assertEquals(uid, accounts.currentUid())
    }

    /** Auto-login through the UI API refuses a child's account: it stays a saved account, not the current one. */
    @Test
    fun autoLoginRefusesAChildsAccount() {
        accounts.save(PassportAccountImpl(PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 31).toUid(), "x-31", "kid", "Kid", null, null, null, null, null, 13, false, false))
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        // The UI API is created while the activity is only created, and the activity is started
        // and resumed before any request is made.
        val ui = Passport.createPassportUiApi(controller.get())
        controller.start().resume()
        val autoLogins = mutableListOf<Result<Unit>>()
        // Collecting starts before autoLogin is asked, so its outcome is gathered into autoLogins.
        controller.get().lifecycleScope.launch { ui.observeAutoLogin().collect { autoLogins += it } }

        ui.autoLogin { it.setFilter(Filter.Builder().setPrimaryEnvironment(KPassportEnvironment.PRODUCTION).build()) }
        waitFor { autoLogins.isNotEmpty() }

        // single() also asserts that exactly one outcome arrived. It must be a failure of the
        // auto-login-impossible type, and no account becomes current.
        assertTrue(autoLogins.single().exceptionOrNull() is PassportAutoLoginImpossibleException)
        assertEquals(null, accounts.currentUid())
    }
}

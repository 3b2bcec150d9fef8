package com.yandex.passport.api

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.ui.challenge.logout.LogoutActivity
import com.yandex.passport.internal.ui.challenge.logout.bottomsheet.LogoutBottomsheetActivity
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.signIn
import com.yandex.passport.internal.waitFor
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.api.exception.PassportAutoLoginImpossibleException
import kotlinx.coroutines.launch
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import signinserver.SignInServer

@RunWith(RobolectricTestRunner::class)
class PassportUiApiTest {

    private val server = SignInServer.start()

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("passport.backend.url")
    }

    @Test
    fun loginAutoLoginAndLogoutThroughTheUiApi() {
        System.setProperty("passport.backend.url", server.url)
        val context = RuntimeEnvironment.getApplication()
        PassportInitialization.initialize(context, PassportProperties.from(PassportProperties.Builder()
            .addCredentials(KPassportEnvironment.PRODUCTION.passportEnvironment, PassportCredentials.Factory.from("id", "secret"))))
        val uid = server.addUser("driver", "secret")
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val host = controller.get()
        val ui = Passport.createPassportUiApi(host)
        controller.start().resume()
        val outcomes = mutableListOf<LoginOutcome>()
        val autoLogins = mutableListOf<Result<Unit>>()
        val logouts = mutableListOf<SocialBindResult>()
        host.lifecycleScope.launch { ui.observeBindResult().collect { logouts += it } }
        host.lifecycleScope.launch { ui.observeResult().collect { outcomes += it } }
        host.lifecycleScope.launch { ui.observeAutoLogin().collect { autoLogins += it } }
        val filter = Filter.Builder().setPrimaryEnvironment(KPassportEnvironment.PRODUCTION).build()

        ui.login { it.setFilter(filter) }
        val started = shadowOf(host).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(BouncerActivity::class.java, started.intent).setup().get()
        val login = shadowOf(picker).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(DomikActivity::class.java, login.intent).setup().get()
        screen.signIn("driver", "secret")
        shadowOf(picker).receiveResult(login.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        ui.autoLogin { it.setFilter(filter).setMode(PassportAutoLoginMode.EXACTLY_ONE_ACCOUNT) }
        val waitAutoLogin = System.currentTimeMillis() + 10_000
        while (autoLogins.isEmpty() && System.currentTimeMillis() < waitAutoLogin) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val signedIn = (outcomes.single() as LoginOutcome.Success).uid
        assertEquals(uid, signedIn.value)
        assertTrue(autoLogins.single().isSuccess)

        ui.logout(signedIn)
        val logout = shadowOf(host).nextStartedActivityForResult
        val sheet = Robolectric.buildActivity(LogoutBottomsheetActivity::class.java, logout.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val challenge = shadowOf(sheet).nextStartedActivityForResult
        val logoutScreen = Robolectric.buildActivity(LogoutActivity::class.java, challenge.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(sheet).receiveResult(challenge.intent, shadowOf(logoutScreen).resultCode, shadowOf(logoutScreen).resultIntent)
        shadowOf(host).receiveResult(logout.intent, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(SocialBindResult.Success), logouts)
    }

    /** Auto-login through the UI API refuses a child's account: it stays a saved account, not the current one. */
    @Test
    fun autoLoginRefusesAChildsAccount() {
        val context = RuntimeEnvironment.getApplication()
        PassportInitialization.initialize(context, PassportProperties.from(PassportProperties.Builder()
            .addCredentials(KPassportEnvironment.PRODUCTION.passportEnvironment, PassportCredentials.Factory.from("id", "secret"))))
        val accounts = PassportInitialization.getComponent().accountsRepository
        accounts.save(PassportAccountImpl(PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 31).toUid(), "x-31", "kid", "Kid", null, null, null, null, null, 13, false, false))
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val ui = Passport.createPassportUiApi(controller.get())
        controller.start().resume()
        val autoLogins = mutableListOf<Result<Unit>>()
        controller.get().lifecycleScope.launch { ui.observeAutoLogin().collect { autoLogins += it } }

        ui.autoLogin { it.setFilter(Filter.Builder().setPrimaryEnvironment(KPassportEnvironment.PRODUCTION).build()) }
        waitFor { autoLogins.isNotEmpty() }

        assertTrue(autoLogins.single().exceptionOrNull() is PassportAutoLoginImpossibleException)
        assertEquals(null, accounts.currentUid())
    }
}

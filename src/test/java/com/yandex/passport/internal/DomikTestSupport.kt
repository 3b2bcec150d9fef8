package com.yandex.passport.internal

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yandex.passport.R
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.impl.PassportUiContracts
import signinserver.SignInServer
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.domik.DomikActivity
import com.yandex.passport.internal.ui.domik.password.PasswordFragment
import com.yandex.passport.internal.ui.challenge.logout.LogoutActivity
import com.yandex.passport.internal.ui.challenge.logout.bottomsheet.LogoutBottomsheetActivity
import java.time.Duration
import com.yandex.passport.sloth.ui.SlothSlab
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import destinations.AuthScreen
import ru.yandex.mobile.gasstations.view.login.AuthAction
import ru.yandex.mobile.gasstations.view.login.AuthActivity

/** A sign-in backend on this machine that the SDK's requests go to while a test runs. */
class SignInServerRule : ExternalResource() {
    val server: SignInServer = SignInServer.start()

    override fun before() {
        System.setProperty("passport.backend.url", server.url)
    }

    override fun after() {
        server.close()
        System.clearProperty("passport.backend.url")
    }
}

/** Runs the main looper until [condition] holds, or 10 seconds pass. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Types [login] on the identifier, then [password] on the password screen the router opens (or
 * hands that screen the change-password page's [cookie]); waits for the outcome.
 */
fun DomikActivity.signIn(login: String, password: String, cookie: Cookie? = null): DomikActivity {
    findViewById<EditText>(R.id.passport_edit_login).setText(login)
    findViewById<Button>(R.id.passport_button_next).performClick()
    val identifierError = findViewById<TextView>(R.id.passport_text_error)
    waitFor { supportFragmentManager.findFragmentByTag(PasswordFragment.TAG)?.view != null || identifierError.visibility == View.VISIBLE }
    val fragment = supportFragmentManager.findFragmentByTag(PasswordFragment.TAG) ?: return this
    val screen = fragment.requireView()
    val toasts = ShadowToast.shownToastCount()
    if (cookie != null) {
        @Suppress("DEPRECATION")
        fragment.onActivityResult(102, Activity.RESULT_OK, Intent().putExtras(cookie.toBundle()))
    } else {
        screen.findViewById<EditText>(R.id.edit_password).setText(password)
        screen.findViewById<Button>(R.id.button_next).performClick()
    }
    val error = screen.findViewById<TextView>(R.id.text_error)
    waitFor { isFinishing || error.visibility == View.VISIBLE || identifierError.visibility == View.VISIBLE || ShadowToast.shownToastCount() > toasts }
    return this
}

/** The error the password screen shows. */
fun DomikActivity.passwordError(): CharSequence =
    supportFragmentManager.findFragmentByTag(PasswordFragment.TAG)!!.requireView().findViewById<TextView>(R.id.text_error).text

/** The app's sign-in screen for [action], opened as the app opens it (AuthScreen). */
fun openAuth(action: AuthAction): AuthActivity =
    Robolectric.buildActivity(AuthActivity::class.java, AuthScreen(action).createIntent(RuntimeEnvironment.getApplication())).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

/** Logs out on the app's logout screen [out] (the logout sheet, then the logout) and waits for the screen to close. */
fun logOutOn(out: AuthActivity) {
    // Robolectric queues every started activity here, the app's own start of [out] too, and answers the latest: wait for the sheet,
    // which the logout starts off the main thread.
    waitFor { shadowOf(out).peekNextStartedActivityForResult()?.intent?.component?.className == LogoutBottomsheetActivity::class.java.name }
    val logout = shadowOf(out).nextStartedActivityForResult
    val sheet = Robolectric.buildActivity(LogoutBottomsheetActivity::class.java, logout.intent).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    val challenge = shadowOf(sheet).nextStartedActivityForResult
    val logoutScreen = Robolectric.buildActivity(LogoutActivity::class.java, challenge.intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    shadowOf(sheet).receiveResult(challenge.intent, shadowOf(logoutScreen).resultCode, shadowOf(logoutScreen).resultIntent)
    shadowOf(out).receiveResult(logout.intent, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
    waitFor { out.isFinishing }
}

/** The account picker's rows (the device's accounts, then "Add an account"), laid out once the picker has read the accounts. */
internal fun BouncerActivity.accountRows(): List<View> {
    val list = findViewById<View>(android.R.id.content).let { findList(it) }!!
    // The picker reads the accounts off the main thread.
    waitFor { (list.adapter?.itemCount ?: 0) > 0 }
    list.measure(0, 0)
    list.layout(0, 0, 1000, 2000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

private fun findList(view: View): RecyclerView? = view as? RecyclerView
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findList(group.getChildAt(it)) } }

/** The account picker that the app's login opens. */
internal fun openPicker(): BouncerActivity =
    Robolectric.buildActivity(BouncerActivity::class.java, shadowOf(openAuth(AuthAction.Login)).nextStartedActivityForResult.intent).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

/** From the app's login through the account picker to the sign-in's identifier. */
fun openIdentifier(): DomikActivity =
    Robolectric.buildActivity(DomikActivity::class.java, shadowOf(openPicker()).nextStartedActivityForResult.intent).setup().get()

/** From the app's login through the account picker to the sign-in, where [login] is given. */
fun openSignIn(login: String): DomikActivity {
    val signIn = openIdentifier()
    signIn.findViewById<EditText>(R.id.passport_edit_login).setText(login)
    signIn.findViewById<Button>(R.id.passport_button_next).performClick()
    return signIn
}

/** Registers [login] (with the profile fields [info]) on [server] and signs it in through the app's login; answers its uid. */
fun signInNew(server: SignInServer, login: String, info: Map<String, Any> = emptyMap()): PassportUid {
    server.addUser(login, "secret", info = info)
    val signIn = openSignIn(login)
    signIn.fragment<PasswordFragment>(PasswordFragment.TAG).requireView().apply {
        findViewById<EditText>(R.id.edit_password).setText("secret")
        findViewById<Button>(R.id.button_next).performClick()
    }
    waitFor { signIn.isFinishing }
    return PassportUiContracts.readAccount(shadowOf(signIn).resultIntent)!!.uid
}

/** Waits for the sign-in's screen [tag] and answers it. */
fun <F : Fragment> DomikActivity.fragment(tag: String): F {
    waitFor { supportFragmentManager.findFragmentByTag(tag)?.view != null }
    @Suppress("UNCHECKED_CAST")
    return supportFragmentManager.findFragmentByTag(tag) as F
}

/** The first web view under this view. */
fun View.findWebView(): WebView? = when (this) {
    is WebView -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
    else -> null
}

/** The activity's web view once it has loaded its page. */
fun Activity.loadedWebView(): WebView {
    var webView: WebView? = null
    waitFor { window.decorView.findWebView()?.takeIf { shadowOf(it).lastLoadedUrl != null }?.also { webView = it } != null }
    return webView!!
}

/** Hands [message] to the web-auth page's bridge, as the page's script does. */
internal fun WebView.postToPage(message: String) =
    (shadowOf(this).getJavascriptInterface(SlothSlab.JS_INTERFACE) as SlothSlab.Bridge).postMessage(message)

package com.yandex.bank.sdk

import android.os.Looper
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import bankserver.BankServer
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.navigation.NavigationFragment
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationFragment
import com.yandex.div.core.view2.Div2View
import com.yandex.passport.api.PassportUid
import dependencies.AppDependencies
import di.AppComponentImpl
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.waitFor
import ru.elranor.bank.api.YandexBankArguments
import ru.elranor.bank.api.YandexBankInternalScreen
import ru.elranor.bank.data.startBank
import ru.elranor.bank.ui.YandexBankSdkActivity
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.signInThroughTheApp
import sdkenvironment.SdkEnvironment
import signinserver.SignInServer

/**
 * The SDK as the app starts it (AppInitializer: the kit's YandexBankModule with its YandexBankUserTokenLoader), against a
 * bank server stand-in, with a new user of a sign-in server stand-in (with the profile fields [info]) signed in through
 * the app, whose uid the token loader hands the SDK; it opens its links the way the app does: the kit's
 * YandexBankSdkActivity with the link, which resolves it (resolveUri) and opens it with the SDK's screen router.
 */
class BankSdkTestHost(info: Map<String, Any> = emptyMap()) : AutoCloseable {

    val server = BankServer.start()

    val signInServer = SignInServer.start()

    private val app = AppDependencies.appComponent() as AppComponentImpl

    /** The signed-in account. */
    val uid: Long

    /** The kit's bank activity of the link opened last. */
    lateinit var activity: FragmentActivity
        private set

    init {
        startBank(server)
        System.setProperty("passport.backend.url", signInServer.url)
        uid = signInThroughTheApp(signInServer, info)
        waitFor { sdkUid() == uid }
    }

    /** Signs the account out of the app (AuthManager.logout). */
    fun signOut() {
        runBlocking { app.authManager().logout(dropToken = true) }
        waitFor { sdkUid() == null }
    }

    /** Signs the account back in, as the app's login screen does (AuthManager.login). */
    fun signIn() {
        app.authManager().login(PassportUid.Factory.from(app.environmentProvider().getPassportEnv(), uid))
        waitFor { sdkUid() == uid }
    }

    /** The account the SDK's token loader names to the server. */
    private fun sdkUid() = YandexBankSdk.daggerSdkComponent.dependencies.tokenLoader.getTokenFlow().value

    fun open(link: String) {
        val args = YandexBankArguments(YandexBankInternalScreen.Deeplink(link))
        activity = Robolectric.buildActivity(YandexBankSdkActivity::class.java,
            YandexBankSdkActivity.createIntent(RuntimeEnvironment.getApplication(), args)).setup().get()
        idle()
    }

    /** The screen on top of the SDK's navigation. */
    fun screen(): Fragment? = (activity.supportFragmentManager.findFragmentByTag(NavigationFragment.TAG) as? NavigationFragment)
        ?.childFragmentManager?.fragments?.lastOrNull()

    /** The view [id] of the screen on top. */
    fun view(id: Int): View = screen()!!.requireView().findViewById(id)

    /** The shown rows of the screen's list [id], laid out. */
    fun rows(id: Int): List<View> = (view(id) as RecyclerView).let { list ->
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** What the screen's div view shows. */
    fun shownDiv() = (view(R.id.divView) as BankDivView).getChildAt(0) as Div2View

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The text of the screen's view [id]. */
    fun text(id: Int) = (view(id) as TextView).text.toString()

    fun shown(id: Int) = view(id).visibility == View.VISIBLE

    /** Runs the main looper's clock on, half a second at a time, until [done] holds. */
    fun waitFor(done: () -> Boolean) = idleUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        done()
    }

    /** Types [code] on the screen's keyboard. */
    fun type(code: String) = code.forEach { digit ->
        val keys = ArrayList<View>()
        view(R.id.keyboard).findViewsWithText(keys, digit.toString(), View.FIND_VIEWS_WITH_TEXT)
        keys.single().performClick()
        idle()
    }

    /** Runs the main looper until [done] holds, while the server answers on its own threads. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        error("Condition not met")
    }

    /**
     * Waits for the second factor's check to show and answers the code the server sent. The server keeps the code
     * before its answer reaches the screen, and a code typed before that (while the field's length is unknown) is
     * never submitted, so this waits until the code field takes the code's length.
     */
    fun sentCode(): String {
        idleUntil {
            val code = server.sentCodes[uid]
            screen() is CodeConfirmationFragment && code != null &&
                (view(R.id.codeInput) as TextView).filters.any { it is InputFilter.LengthFilter && it.max == code.length }
        }
        return server.sentCodes.getValue(uid)
    }

    override fun close() {
        System.clearProperty(SdkEnvironment.BASE_URL_PROPERTY)
        System.clearProperty("passport.backend.url")
        AuthProviderImpl.accountState.value = null
        signInServer.close()
        server.close()
    }
}

package com.yandex.bank.sdk

import android.os.Looper
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yandex.bank.core.divkit.ui.BankDivView
import com.yandex.div.core.view2.Div2View
import ru.yandex.mobile.gasstations.R
import bankauth.BankUserTokenLoader
import bankserver.BankServer
import com.yandex.bank.sdk.api.SdkInitDependencies
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.api.entities.YandexBankSdkTheme
import com.yandex.bank.sdk.navigation.NavigationFragment
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationFragment
import ru.elranor.bank.api.YandexBankArguments
import ru.elranor.bank.api.YandexBankInternalScreen
import ru.elranor.bank.ui.YandexBankSdkActivity
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkenvironment.SdkEnvironment
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportCredentials
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.impl.KPassportApiImpl
import com.yandex.passport.internal.impl.KPassportLimitedApiImpl
import com.yandex.passport.internal.properties.PassportProperties
import kotlinx.coroutines.runBlocking
import signinserver.SignInServer

/**
 * The SDK signed in as [uid] against a bank server stand-in, opening its links the way the app does: the kit's
 * YandexBankSdkActivity with the link, which resolves it (resolveUri) and opens it with the SDK's screen router.
 */
class BankSdkTestHost(val uid: Long = 42L) : AutoCloseable {

    val server = BankServer.start()

    /** The signed-in account; null when signed out. */
    val uidFlow = MutableStateFlow<Long?>(uid)

    /** The kit's bank activity of the link opened last. */
    lateinit var activity: FragmentActivity
        private set

    init {
        System.setProperty(SdkEnvironment.BASE_URL_PROPERTY, server.url)
        YandexBankSdk.init(
            SdkInitDependencies(
                RuntimeEnvironment.getApplication(),
                object : BankUserTokenLoader {
                    override fun requestNewToken(uid: Long, clientId: String, secretId: String) = ""
                    override fun setToken(token: String) = Unit
                    override fun getTokenFlow() = uidFlow
                },
                SdkEnvironment.Production,
                { "ru" },
                { "test" },
                MutableStateFlow(YandexBankSdkTheme.LIGHT)
            )
        )
    }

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
        server.close()
    }

    companion object {
        /**
         * Signs a new user [login] in with the sign-in SDK against [signInServer], as the host does before it
         * gives the account to the bank SDK; answers its uid. [info] adds its profile fields.
         */
        fun signIn(signInServer: SignInServer, login: String, info: Map<String, Any> = emptyMap()): Long {
            val context = RuntimeEnvironment.getApplication()
            System.setProperty("passport.backend.url", signInServer.url)
            PassportInitialization.initialize(context, PassportProperties.from(PassportProperties.Builder()
                .addCredentials(KPassportEnvironment.PRODUCTION.passportEnvironment, PassportCredentials.Factory.from("app-id", "app-secret"))))
            signInServer.addUser(login, "pw", info = info)
            return runBlocking {
                KPassportLimitedApiImpl(KPassportApiImpl(context))
                    .authorizeByUserCredentials(UserCredentials(Environment.PRODUCTION, login, "pw")).getOrThrow().uid.value
            }
        }
    }
}

package com.yandex.bank.feature.main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardDetailsFragment
import org.junit.Assert.assertTrue
import auth.AuthState
import bankserver.BankServer
import dependencies.AppDependencies
import di.AppComponentImpl
import signinserver.SignInServer
import com.yandex.bank.feature.main.internal.screens.main.MainFragment
import com.yandex.bank.sdk.navigation.NavigationFragment
import java.math.BigDecimal
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.waitFor
import ru.elranor.bank.data.startBank
import ru.elranor.bank.ui.YandexBankSdkActivity
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.main.MainActivity
import sdkenvironment.SdkEnvironment
import ru.yandex.mobile.gasstations.signInThroughTheApp

/** The app's bank link, from the map screen to the bank's main screen with the signed-in user's balance. */
@RunWith(RobolectricTestRunner::class)
class BankDashboardRouteTest {

    private val server = BankServer.start()
    private val signInServer = SignInServer.start()
    private val component = AppDependencies.appComponent() as AppComponentImpl

    @After
    fun tearDown() {
        System.clearProperty(SdkEnvironment.BASE_URL_PROPERTY)
        System.clearProperty("passport.backend.url")
        AuthProviderImpl.accountState.value = null
        signInServer.close()
        server.close()
    }

    /** Signs the app in as a new user of the sign-in server; answers the user's uid. */
    private fun signIn(): Long {
        System.setProperty("passport.backend.url", signInServer.url)
        val uid = signInThroughTheApp(signInServer)
        waitFor { component.authManager().getAccountState() is AuthState.AuthSuccess }
        return uid
    }

    /** Opens the app's bank link to the products screen of a signed-in user with 500 ₽ (and the cards [cards]). */
    private fun openMainScreen(vararg cards: String): YandexBankSdkActivity {
        val app = RuntimeEnvironment.getApplication()
        startBank(server)
        val uid = signIn()
        // The station SDK's account, which the bank's token loader reads, follows the app's sign-in.
        waitFor { AuthProviderImpl.account?.uid == uid }
        server.deposit(uid, BigDecimal(500))
        cards.forEach { server.addCard(uid, it) }
        val link = Uri.parse("yandexgasstations://bank?url=" + Uri.encode("bank://screen.open/products"))
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link)).setup()

        var bankIntent: Intent? = null
        waitFor(10_000) {
            bankIntent = bankIntent ?: generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == YandexBankSdkActivity::class.java.name }
            bankIntent != null
        }
        val bank = Robolectric.buildActivity(YandexBankSdkActivity::class.java, bankIntent).setup().get()
        waitFor(10_000) { screen(bank)?.view?.findViewById<TextView?>(R.id.productTitle)?.text?.toString() == "500 ₽" }
        return bank
    }

    private fun screen(bank: YandexBankSdkActivity) =
        (bank.supportFragmentManager.findFragmentByTag(NavigationFragment.TAG) as? NavigationFragment)?.childFragmentManager?.fragments?.lastOrNull()

    @Test
    fun theAppsBankLinkOpensTheMainScreenWithTheBalance() {
        assertTrue(screen(openMainScreen()) is MainFragment)
    }

    /** The account's card on the main screen opens the card screen, which shows the card by its number's last digits. */
    @Test
    fun theAccountsCardOpensTheCardScreen() {
        val bank = openMainScreen("card-1")
        waitFor(10_000) { screen(bank)?.view?.findViewById<View?>(R.id.bankCard)?.isShown == true }
        screen(bank)!!.requireView().findViewById<View>(R.id.bankCard).performClick()
        waitFor(10_000) {
            val number = (screen(bank) as? CardDetailsFragment)?.view?.findViewById<View?>(R.id.requisiteCardNumber)
            number?.findViewById<TextView>(R.id.textValue)?.text?.toString()?.matches(Regex("•••• \\d{4}")) == true
        }
    }
}

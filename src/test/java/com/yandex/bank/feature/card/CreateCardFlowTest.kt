/*
 * Builds the bank bridge with the app's startBank against a local BankServer, and signs a user in
 * by setting the auth provider's account state. It then launches the activity named by the
 * create-card screen's intent. The test polls the NavigationFragment's top child until the issue
 * message appears, then checks that the server holds one card for uid 7. tearDown resets the state
 * the test shares globally: the base URL property, the account state and the server.
 */
package com.yandex.bank.feature.card

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import bankserver.BankServer
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueFragment
import com.yandex.bank.sdk.navigation.NavigationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.bank.data.startBank
import ru.yandex.mobile.gasstations.R
import sdkenvironment.SdkEnvironment

/** The app's create-card flow: the kit's bank bridge, as the app's start built it, opens the SDK's host on card issue. */
@RunWith(RobolectricTestRunner::class)
class CreateCardFlowTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which tearDown
     * closes.
     */
    private val server = BankServer.start()

    @After
    fun tearDown() {
        System.clearProperty(SdkEnvironment.BASE_URL_PROPERTY)
        // The account state is reached through the class and outlives the test, so clearing it
        // keeps a signed-in account out of the next test.
        AuthProviderImpl.accountState.value = null
        server.close()
    }

    @Test
    fun createCardFlowIssuesTheSignedInUsersCard() {
        val delegate = startBank(server)
        // The last argument, 7L, is the uid whose cards are counted at the end.
        AuthProviderImpl.accountState.value = TankerSdkAccount("token", "user", null, 7L)

        // The intent names the activity only by class name, so the class is loaded by name and
        // built by Robolectric with setup(), which carries it through create, start and resume.
        val intent = (delegate.createCardFlow() as ActivityScreen).createIntent(RuntimeEnvironment.getApplication())
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<FragmentActivity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()

        fun screen() = (activity.supportFragmentManager.findFragmentByTag(NavigationFragment.TAG) as NavigationFragment)
            .childFragmentManager.fragments.last()
        // Polls up to 200 times: idle the looper, then sleep 10 ms of real time, about two seconds
        // at most. The loop stops early once the message shows but never fails by itself; the
        // asserts below do.
        for (attempt in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (screen().view?.findViewById<TextView>(R.id.textMessage)?.text?.toString() == "Карта выпущена") break
            Thread.sleep(10)
        }
        assertEquals(CardIssueFragment::class.java, screen().javaClass)
        assertEquals("Карта выпущена", screen().requireView().findViewById<TextView>(R.id.textMessage).text.toString())
        assertEquals(1, server.cards(7L).size)
    }
}

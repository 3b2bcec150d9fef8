/*
 * Runs the app's card choice end to end under Robolectric, against a local sign-in server and a
 * local payment server whose URLs reach the app through system properties. The test signs in
 * through the app and waits for the authorized token. It stores a card for that token on the
 * payment server, then starts the choice in a coroutine on the main dispatcher. It catches the
 * list activity that the choice launches, builds that activity, clicks its one row and hands the
 * list's result back to the host, which completes the coroutine with the chosen card.
 */
package paymentfacade

import android.os.Looper
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.yandex.payment.sdk.ui.preselect.PreselectActivity
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.core.data.pay.selectPaymentMethod
import com.yandex.plus.home.common.PlusContentProvider
import dependencies.AppDependencies
import di.AppComponentImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paymentmethods.PaymentMethodsOptions
import paymentserver.PaymentServer
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.signInThroughTheApp
import signinserver.SignInServer
import java.time.Duration

/** The plus SDKs' card choice as the app builds it: the payment SDK's list of the signed-in user's cards, answering the chosen one. */
@RunWith(RobolectricTestRunner::class)
class PaymentMethodsFacadeImplTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own pair of servers, and
     * tearDown closes them again.
     */
    private val signInServer = SignInServer.start()
    private val paymentServer = PaymentServer().start()
    private val component = AppDependencies.appComponent() as AppComponentImpl

    init {
        System.setProperty("passport.backend.url", signInServer.url)
        System.setProperty("payment.backend.url", paymentServer.url)
    }

    @After
    fun tearDown() {
        paymentServer.close()
        signInServer.close()
        System.clearProperty("passport.backend.url")
        System.clearProperty("payment.backend.url")
    }

    @Test
    fun theChoiceListsTheUsersCardsFromThePaymentBackendAndAnswersTheChosenOne() {
        Robolectric.setupContentProvider(PlusContentProvider::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        signInThroughTheApp(signInServer)
        // Sign-in finishes asynchronously, and the cast on the next line would fail if the state
        // were not yet Authorized.
        waitFor { component.plusAccountProvider.accountState.value is UserState.Authorized }
        val token = (component.plusAccountProvider.accountState.value as UserState.Authorized).token
        // The card is stored under the signed-in user's token, so the list the payment SDK loads
        // for that user holds exactly this card.
        val card = paymentServer.putCard(token, "5555555555554444", "1", "2040")

        // On the main dispatcher the coroutine advances only while the main looper runs, which is
        // what the await loops below drive.
        val choice = CoroutineScope(Dispatchers.Main).async {
            component.plusPaymentMethodsFacade.createController(host, "RUB", PaymentMethodsOptions(true)).selectPaymentMethod { }
        }
        // Peeking does not consume the started intent, so the next line can still take it.
        await { shadowOf(host).peekNextStartedActivityForResult() != null }
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(PreselectActivity::class.java.name, started.intent.component?.className)
        val list = Robolectric.buildActivity(PreselectActivity::class.java, started.intent).setup().get()
        val methods = list.findViewById<LinearLayout>(R.id.paymentsdk_methods)
        // The loop also ends if the list closes itself, for example on a load error; the next
        // assertion tells the two cases apart.
        await { methods.childCount == 1 || list.isFinishing }
        assertFalse(list.isFinishing)
        methods.getChildAt(0).performClick()

        // The list activity was built apart from the host, so its result code and intent are
        // passed to the host by hand. This is the step that lets the choice's coroutine finish.
        shadowOf(host).receiveResult(started.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        await { choice.isCompleted }
        // getCompleted is only valid once the Deferred has completed, and the await above makes
        // sure it has.
        assertEquals(PlusSelectPaymentMethodState.Success(PlusSelectPaymentMethodState.PaymentMethod(card.id)), choice.getCompleted())
    }

    /** Waits for [condition], letting the main looper's clock run (the payment SDK's screens load off it). */
    private fun await(condition: () -> Boolean) {
        // This is a 15-second wall-clock limit. Each round moves the main looper's clock 100 ms
        // and sleeps 20 ms of real time, so work on other threads can post back. If the limit
        // passes, check throws IllegalStateException with "timed out".
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}

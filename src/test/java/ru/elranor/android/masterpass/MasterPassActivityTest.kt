package ru.elranor.android.masterpass

import android.app.Application
import org.robolectric.annotation.Config
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.android.masterpass.screens.MasterPassMode
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.yandex.mobile.gasstations.R
import tankerserver.TankerServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start, which would hand the SDK the app's own account and settings.
@Config(application = Application::class)
class MasterPassActivityTest {

    private val server = TankerServer().start()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TankerSdk.applicationContext = context
        TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false)
        TankerSdk.sdkComponent = SdkComponent(context)
        AuthProviderImpl.accountState.value = TankerSdkAccount("token-1", "user", null, 1L)
    }

    @After
    fun tearDown() = server.close()

    /** Runs the main thread until [done], while network answers arrive on other threads. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun bindCard(phone: String, number: String): MasterPassActivity {
        val intent = MasterPassActivity.createIntent(context, phone, MasterPassMode.CardBind)
        val activity = Robolectric.buildActivity(MasterPassActivity::class.java, intent).setup().get()
        idleUntil { activity.findViewById<EditText>(R.id.numberEdit) != null }
        activity.findViewById<EditText>(R.id.numberEdit).setText(number)
        activity.findViewById<EditText>(R.id.expireMonthEdit).setText("12")
        activity.findViewById<EditText>(R.id.expireYearEdit).setText("30")
        activity.findViewById<EditText>(R.id.cvnEdit).setText("123")
        activity.findViewById<EditText>(R.id.cardHolderEdit).setText("IVAN PETROV")
        activity.findViewById<EditText>(R.id.cardNameEdit).setText("Fuel card")
        activity.findViewById<CheckBox>(R.id.tankerCheckbox).isChecked = true
        activity.findViewById<Button>(R.id.addCardBtn).performClick()
        return activity
    }

    @Test
    fun boundCardLandsInTheWalletAndTheScreenClosesWhileARejectedOneKeepsTheForm() {
        val rejected = bindCard("+905550000001", "4111 1111 1111 1112")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid card number", ShadowToast.getTextOfLatestToast())
        assertFalse(rejected.isFinishing)

        val activity = bindCard("+905550000001", "4111 1111 1111 1111")
        idleUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        val manager = MasterPassComponent.get(context).managerFor("+905550000001")
        val cards = runBlocking { manager.getCards() }
        assertEquals(listOf("Fuel card"), cards.map { it.name })
        assertEquals("411111******1111", cards.single().maskedPan)
        assertEquals(MasterPass.AccountStatus.Unlinked, runBlocking { manager.getAccountStatus() })
    }
}

package ru.elranor.android.masterpass

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.android.masterpass.screens.verify.MasterPassVerifyFragment
import ru.elranor.android.sdk.navigator.DialogHostActivity
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.android.sdk.navigator.TankerSdkCountry
import ru.elranor.android.sdk.navigator.waitFor
import ru.elranor.android.sdk.navigator.view.views.masterpass.account.MasterPassAccountActivity
import ru.elranor.navigation.ActivityNavigator
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.nextStarted
import ru.yandex.mobile.gasstations.openFromTheMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MasterPassActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Signed in with Turkey chosen in the app's settings: the side menu's payments row opens the MasterPass account. */
    private val signedIn = AppCore.settingsManager.preferences.edit().putString(AppCore.settingsManager.countryKey(), "Turkey").commit()
        .let { SignedInApp() }

    @After
    fun tearDown() = signedIn.close()

    /** Runs the main thread until [done], while network answers arrive on other threads. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** The account screen, as the side menu's payments row opens it. */
    private fun openAccount(): MasterPassAccountActivity {
        waitFor { TankerSdk.country == TankerSdkCountry.Turkey }
        return Robolectric.buildActivity(MasterPassAccountActivity::class.java, openFromTheMenu(R.id.side_menu_payment, MasterPassAccountActivity::class.java)).setup().get()
    }

    /** The MasterPass screen that the account screen goes on to. */
    private fun next(): MasterPassActivity =
        Robolectric.buildActivity(MasterPassActivity::class.java, nextStarted(MasterPassActivity::class.java)).setup().get()

    /** The card form as the account screen reaches it: a phone with no wallet yet. */
    private fun openCardForm(phone: String): MasterPassActivity {
        // The wallet component lives as long as the process: one left by another test speaks to that test's server.
        MasterPassComponent::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val account = openAccount()
        idleUntil { account.findViewById<EditText>(R.id.phoneEditText) != null }
        account.findViewById<EditText>(R.id.phoneEditText).setText(phone)
        account.findViewById<Button>(R.id.tankerConfirmBtn).performClick()
        val activity = next()
        idleUntil { activity.findViewById<EditText>(R.id.numberEdit) != null }
        return activity
    }

    private fun MasterPassActivity.submit(number: String) {
        findViewById<EditText>(R.id.numberEdit).setText(number)
        findViewById<EditText>(R.id.expireMonthEdit).setText("12")
        findViewById<EditText>(R.id.expireYearEdit).setText("30")
        findViewById<EditText>(R.id.cvnEdit).setText("123")
        findViewById<EditText>(R.id.cardHolderEdit).setText("IVAN PETROV")
        findViewById<EditText>(R.id.cardNameEdit).setText("Fuel card")
        findViewById<CheckBox>(R.id.tankerCheckbox).isChecked = true
        findViewById<Button>(R.id.addCardBtn).performClick()
    }

    @Test
    fun boundCardLandsInTheWalletAndTheScreenClosesWhileARejectedOneKeepsTheForm() {
        val activity = openCardForm("5550000001")
        activity.submit("4111 1111 1111 1112")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid card number", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.submit("4111 1111 1111 1111")
        idleUntil { activity.isFinishing }

        assertTrue(activity.isFinishing)
        val manager = MasterPassComponent.get(context).managerFor("905550000001")
        val cards = runBlocking { manager.getCards() }
        assertEquals(listOf("Fuel card"), cards.map { it.name })
        assertEquals("411111******1111", cards.single().maskedPan)
        assertEquals(MasterPass.AccountStatus.Unlinked, runBlocking { manager.getAccountStatus() })
    }

    @Test
    fun anUnlinkedWalletIsLinkedWithTheCodeSentToItsPhone() {
        val form = openCardForm("5550000002")
        form.submit("4111 1111 1111 1111")
        idleUntil { form.isFinishing }

        // Opened again, the account screen finds the stored phone's wallet unlinked and goes on to linking it.
        val link = openAccount().let { next() }
        idleUntil { link.findViewById<EditText>(R.id.tankerOptEdit) != null }
        val manager = MasterPassComponent.get(context).managerFor("905550000002")
        val sent = manager.service.lastSms("905550000002")!!
        // Another code is refused with an error, and the screen stays.
        val toasts = ShadowToast.shownToastCount()
        link.findViewById<EditText>(R.id.tankerOptEdit).setText(if (sent == "123456") "654321" else "123456")
        link.findViewById<View>(R.id.tankerContinueBtn).performClick()
        idleUntil { ShadowToast.shownToastCount() > toasts }
        assertFalse(link.isFinishing)
        link.findViewById<EditText>(R.id.tankerOptEdit).setText(sent)
        link.findViewById<View>(R.id.tankerContinueBtn).performClick()
        idleUntil { link.isFinishing }

        assertTrue(link.isFinishing)
        assertEquals(MasterPass.AccountStatus.Linked, runBlocking { manager.getAccountStatus() })
    }

    @Test
    fun aStoredPhoneWithNoWalletEndsTheLinkScreenThatTheWalletRefuses() {
        // Backed out of with no card, the form leaves the phone stored and no wallet for it.
        val form = openCardForm("5550000004")
        form.onBackPressed()
        idleUntil { form.isFinishing }

        val link = openAccount().let { next() }
        idleUntil { link.isFinishing }

        assertTrue(link.isFinishing)
    }

    /** A MasterPass order's purchase that the wallet answers with a code check opens that check (the payment flow's router). */
    @Test
    fun aPurchaseThatAsksForACodeOpensTheCodeCheck() {
        val host = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()
        val router = paymentrouting.Router().apply { setNavigator(ActivityNavigator(host)) }
        router.showMasterPassVerify("905550000003", MasterPass.VerificationType.OtpPhone)

        val verify = next()
        idleUntil { verify.supportFragmentManager.findFragmentById(R.id.masterPassContainer) != null }
        assertTrue(verify.supportFragmentManager.findFragmentById(R.id.masterPassContainer) is MasterPassVerifyFragment)
    }
}

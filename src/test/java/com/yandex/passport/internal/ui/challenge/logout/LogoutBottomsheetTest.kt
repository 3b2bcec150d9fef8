/*
 * Stores a production account with value 42 and makes it current, then opens the logout bottom
 * sheet through `IntentFactory` with on-device logout allowed. Choosing the device-wide logout
 * starts `LogoutActivity` with `DROP_X_TOKEN`. The test builds that activity by hand and hands its
 * result back to the sheet, which must then report success while the account leaves the
 * repository. Cancel must return `RESULT_CANCELED` and keep the account.
 */
package com.yandex.passport.internal.ui.challenge.logout

import android.app.Activity
import android.os.Looper
import android.view.View
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.entities.toUid
import com.yandex.passport.internal.impl.IntentFactory
import com.yandex.passport.internal.properties.LogoutProperties
import com.yandex.passport.internal.ui.challenge.logout.bottomsheet.LogoutBottomsheetActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogoutBottomsheetTest {

    private val context = RuntimeEnvironment.getApplication()
    private val uid = PassportUid.Factory.from(KPassportEnvironment.PRODUCTION, 42).toUid()
    /**
     * Runs as each test instance is constructed, so every test starts with the account stored and
     * current.
     */
    private val accounts = run {
        PassportInitialization.getComponent().accountsRepository.apply {
            save(PassportAccountImpl(uid, "x-token", "driver", "Driver", null, null, null, null, null, 1, false, false))
            setCurrent(uid)
        }
    }

    /** The app's own logout asks for no device logout and skips these choices (PassportUiApiTest): the contract opens them. */
    private fun openSheet(): LogoutBottomsheetActivity {
        val properties = LogoutProperties.Builder().apply { this.uid = this@LogoutBottomsheetTest.uid; canLogoutOnDevice = true }
        val intent = IntentFactory(context).createLogoutIntent(context, properties)
        return Robolectric.buildActivity(LogoutBottomsheetActivity::class.java, intent).setup().get().also {
            // Advancing the clock 50 ms, not just idling, lets work the sheet posts with a short
            // delay run before the views are looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun logoutOfEveryAppFromTheSheetRemovesTheAccount() {
        val sheet = openSheet()
        val device = sheet.findViewById<View>(android.R.id.content).findViewWithText("Log out of every app on this device")
        // The label's parent is the clickable row, so both its visibility and the click target it.
        assertEquals(View.VISIBLE, (device.parent as View).visibility)
        // With these properties the sheet offers no delete option.
        assertTrue(sheet.findViewById<View>(android.R.id.content).viewsWithText("Delete the account").isEmpty())

        (device.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric records the started activity instead of launching it.
        val started = shadowOf(sheet).nextStartedActivityForResult
        assertEquals(LogoutBehaviour.DROP_X_TOKEN, started.intent.getSerializableExtra("passport-logout-behaviour"))
        // The challenge is built from the recorded intent, and `receiveResult` passes its code and
        // intent back to the sheet, standing in for the system's round trip.
        val challenge = Robolectric.buildActivity(LogoutActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(sheet).receiveResult(started.intent, shadowOf(challenge).resultCode, shadowOf(challenge).resultIntent)

        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
        // The account is gone only after the challenge result reaches the sheet.
        assertNull(accounts.find(uid))
    }

    @Test
    fun cancelKeepsTheAccount() {
        val sheet = openSheet()
        sheet.findViewById<View>(android.R.id.content).findViewWithText("Cancel").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).resultCode)
        // Cancelling leaves the stored account in place.
        assertNotNull(accounts.find(uid))
    }

    /**
     * Collects every view under this one whose text matches `text`.
     */
    private fun View.viewsWithText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    /**
     * `single()` throws on zero or several matches, so a missing or repeated label fails the test.
     */
    private fun View.findViewWithText(text: String): View = viewsWithText(text).single()
}

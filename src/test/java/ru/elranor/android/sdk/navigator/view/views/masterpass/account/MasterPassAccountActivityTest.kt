package ru.elranor.android.sdk.navigator.view.views.masterpass.account

import android.app.Application
import android.widget.Button
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.startSdkOnTwoFuelStation
import ru.elranor.android.sdk.navigator.waitFor
import ru.yandex.mobile.gasstations.R

@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start, which would hand the SDK the app's own account and settings.
@Config(application = Application::class)
class MasterPassAccountActivityTest {

    private val server = startSdkOnTwoFuelStation(1L)

    @After
    fun tearDown() = server.close()

    @Test
    fun withNoStoredPhoneItAsksForOneAndAPhoneWithoutAccountGoesOnToTheCardForm() {
        // The wallet component lives as long as the process: one left by another test speaks to that test's server.
        MasterPassComponent::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val activity = Robolectric.buildActivity(MasterPassAccountActivity::class.java).setup().get()
        waitFor { activity.findViewById<EditText>(R.id.phoneEditText) != null }

        activity.findViewById<EditText>(R.id.phoneEditText).setText("5551234567")
        val confirm = activity.findViewById<Button>(R.id.tankerConfirmBtn)
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(MasterPassActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(listOf("905551234567"), MasterPassComponent.get(TankerSdk.applicationContext).storage.phoneNumbers)
    }
}

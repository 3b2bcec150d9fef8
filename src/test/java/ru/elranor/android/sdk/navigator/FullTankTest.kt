/*
 * Checks the full-tank setting screen. FullTankActivity, opened through the side menu's row, shows
 * the saved size in its volume row, and the size dialog steps that value and saves it to
 * SettingsPreferenceStorage. volumeRow lays out the RecyclerView by hand so its rows exist, then
 * picks the row by its title. A second test clears the account and checks that opening the screen
 * starts the sign-in instead.
 */
package ru.elranor.android.sdk.navigator

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import ru.yandex.mobile.gasstations.view.login.AuthActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.view.activities.FullTankActivity
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.openFromTheMenu

/** The full-tank setting that the map screen's side menu opens: the tank volume row opens the size dialog and shows the size chosen. */
@RunWith(RobolectricTestRunner::class)
class FullTankTest {

    private val app = RuntimeEnvironment.getApplication()


    /**
     * measure(0, 0) passes UNSPECIFIED for both sides. The layout then gives the list 1000×2000,
     * so the adapter binds rows that childCount can see.
     */
    private fun FullTankActivity.volumeRow(): View = findViewById<RecyclerView>(R.id.listview).let { list ->
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(com.yandex.passport.R.id.title)?.text == getString(R.string.tanker_fulltank_set) }
    }

    @Test
    fun theSizeChosenInTheDialogIsKeptAndShownWithinTheRange() {
        SignedInApp().use {
            // The size is saved before the screen opens, so the row's first text comes from
            // storage: 149.0 shows as "149 l".
            SettingsPreferenceStorage(app).setFullTankSize(149.0)
            val activity = Robolectric.buildActivity(FullTankActivity::class.java, openFromTheMenu(R.id.side_menu_full_tank, FullTankActivity::class.java))
                .setup().get()
            assertEquals("149 l", activity.volumeRow().findViewById<TextView>(R.id.subtitle).text.toString())

            activity.volumeRow().performClick()
            ShadowLooper.idleMainLooper()
            // The dialog must be the activity's only fragment at this point; single() fails if any
            // other has been added.
            val dialog = activity.supportFragmentManager.fragments.single().requireView()
            // A step past the range's top (150 litres with no range from the server) is dropped.
            repeat(2) { dialog.findViewById<View>(R.id.plusControlNormalView).performClick() }
            dialog.findViewById<View>(R.id.doneBtn).performClick()
            ShadowLooper.idleMainLooper()

            // The value is read back through a new storage instance, so it was persisted and not
            // just held by the dialog; 0.0 is only the fallback when nothing is saved.
            assertEquals(150.0, SettingsPreferenceStorage(app).getFullTankSize(0.0), 0.0)
            assertEquals("150 l", activity.volumeRow().findViewById<TextView>(R.id.subtitle).text.toString())
        }
    }

    @Test
    fun withoutAnAccountTheSettingWaitsForSignIn() {
        // With no account and a new SdkComponent, openActivity does not open the setting screen.
        AuthProviderImpl.accountState.value = null
        TankerSdk.applicationContext = app
        TankerSdk.sdkComponent = SdkComponent(app)
        TankerSdk.openActivity(FullTankActivity::class.java, null)
        ShadowLooper.idleMainLooper()
        // The app's sign-in opens instead of the setting.
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}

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
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.view.activities.FullTankActivity
import ru.yandex.mobile.gasstations.R

/** The full-tank setting that the side menu opens: the tank volume row opens the size dialog and shows the size chosen. */
@RunWith(RobolectricTestRunner::class)
class FullTankTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun open(): FullTankActivity {
        TankerSdk.applicationContext = app
        TankerSdk.sdkComponent = SdkComponent(app)
        TankerSdk.openActivity(FullTankActivity::class.java, null)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(FullTankActivity::class.java, intent).setup().get()
    }

    private fun FullTankActivity.volumeRow(): View = findViewById<RecyclerView>(R.id.listview).let { list ->
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(com.yandex.passport.R.id.title)?.text == getString(R.string.tanker_fulltank_set) }
    }

    @Test
    fun theSizeChosenInTheDialogIsKeptAndShown() {
        AuthProviderImpl.accountState.value = TankerSdkAccount("token-1", "user", null, 1L)
        SettingsPreferenceStorage(app).setFullTankSize(40.0)
        val activity = open()
        assertEquals("40 l", activity.volumeRow().findViewById<TextView>(R.id.subtitle).text.toString())

        activity.volumeRow().performClick()
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.fragments.single().requireView()
        dialog.findViewById<View>(R.id.plusControlNormalView).performClick()
        dialog.findViewById<View>(R.id.doneBtn).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(41.0, SettingsPreferenceStorage(app).getFullTankSize(0.0), 0.0)
        assertEquals("41 l", activity.volumeRow().findViewById<TextView>(R.id.subtitle).text.toString())
    }

    @Test
    fun withoutAnAccountTheSettingWaitsForSignIn() {
        AuthProviderImpl.accountState.value = null
        TankerSdk.applicationContext = app
        TankerSdk.sdkComponent = SdkComponent(app)
        TankerSdk.openActivity(FullTankActivity::class.java, null)
        ShadowLooper.idleMainLooper()
        // The app's sign-in opens instead of the setting.
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}

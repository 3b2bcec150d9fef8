/*
 * Opens the developer settings from the side menu as a signed-in staff user and switches the
 * server through the api list preference. Choosing Custom must take the URL stored under the
 * custom-url key and show the custom URL category. Choosing Testing must select the Testing
 * environment and hide that category. After each switch the environment is read back from
 * AppCore's settings manager.
 */
package ru.yandex.mobile.gasstations.view.developer

import android.os.Looper
import androidx.preference.ListPreference
import androidx.preference.PreferenceCategory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.SignedInApp
import ru.yandex.mobile.gasstations.openFromTheMenu

@RunWith(RobolectricTestRunner::class)
class DevActivityTest {

    /** The menu offers the developer settings to staff (a profile with a staff login). */
    private val signedIn = SignedInApp(mapOf("yandexoid_login" to "driver"))

    @After
    fun tearDown() = signedIn.close()

    @Test
    fun theMenuOpensTheDeveloperSettingsWhereTheServerIsChosen() {
        val app = RuntimeEnvironment.getApplication()
        val dev = Robolectric.buildActivity(DevActivity::class.java, openFromTheMenu(R.id.side_menu_dev_prefs, DevActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The settings fragment sits in the R.id.settings container.
        val settings = dev.supportFragmentManager.findFragmentById(R.id.settings) as DevActivity.SettingsFragment
        val custom = settings.findPreference<PreferenceCategory>(app.getString(R.string.key_custom_url_settings))!!
        // The URL is stored before Custom is chosen, so the environment built from that choice can
        // read it; commit writes it synchronously.
        AppCore.settingsManager.preferences.edit().putString(app.getString(R.string.key_custom_url), "https://custom.fuelservice.example").commit()

        // The environment is read right after the value is set, with no looper idle in between.
        settings.findPreference<ListPreference>(app.getString(R.string.key_api))!!.value = "Custom"
        val environment = AppCore.settingsManager.environment
        assertTrue(environment is TankerSdkEnvironment.Custom)
        assertEquals("https://custom.fuelservice.example", environment.url)
        assertTrue(custom.isVisible)

        settings.findPreference<ListPreference>(app.getString(R.string.key_api))!!.value = "Testing"
        assertEquals(TankerSdkEnvironment.Testing, AppCore.settingsManager.environment)
        assertTrue(!custom.isVisible)
    }
}

/*
 * Developer settings screen. The activity hosts a preference fragment built from the
 * dev_preferences XML. The fragment handles taps on single preferences, such as opening debug
 * screens, copying identifiers to the clipboard or turning developer mode off. It also listens to
 * the default shared preferences: a change to the API choice, the custom URL or the black-box flag
 * is turned into a TankerSdkEnvironment and written to SettingsManager.environment. The custom URL
 * category is visible only while the Custom environment is selected. The listener is registered in
 * onCreate and removed in onDestroy, so changes are handled only while the fragment exists.
 */
package ru.yandex.mobile.gasstations.view.developer

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import base.BaseActivity
import io.appmetrica.analytics.AppMetricaYandex
import ru.elranor.android.sdk.navigator.TankerSdkEnvironment
import ru.elranor.android.sdk.navigator.view.activities.ConstructorDialogDebugActivity
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.services.settings.SettingsManager
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.EvacuatorScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.HomeScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.SoputkaScreen

class DevActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        // Only on first creation, because after recreation the fragment manager restores the
        // SettingsFragment it already holds.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.settings, SettingsFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow closes this activity instead of navigating to a parent screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    class SettingsFragment : PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {

        private val settingsManager: SettingsManager by lazy { AppCore.settingsManager }

        /**
         * Used as the fallback server URL when the custom URL preference has no value.
         */
        private val defaultUrl = TankerSdkEnvironment.Production.url

        /**
         * Looked up lazily and forced with !!, so it throws if the XML has no category with this
         * key. Its first use comes after setPreferencesFromResource in onCreatePreferences.
         */
        private val customUrlCategory: PreferenceCategory by lazy {
            findPreference<PreferenceCategory>(getString(R.string.key_custom_url_settings))!!
        }

        /**
         * Keys are compared against string resources, and keys with no match do nothing here.
         * super is always called afterwards, so the default preference handling still runs.
         */
        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            when (preference.key) {
                getString(R.string.key_user_location) -> {
                    startActivity(Intent(context, LocationChangingActivity::class.java))
                }

                getString(R.string.key_info_1), getString(R.string.key_info_2) -> {
                    // The copied text is the summary that onCreatePreferences filled with the
                    // device id or UUID. If the fragment is detached, the clipboard is null and
                    // nothing is copied.
                    val clipboard =
                        context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    clipboard?.setPrimaryClip(
                        ClipData.newPlainText(
                            "",
                            preference.summary
                        )
                    )
                }

                getString(R.string.key_disable_developer) -> {
                    // SettingsManager is reset, the isDisabled flag is stored with an asynchronous
                    // apply, and then the whole activity is closed, not only this fragment.
                    settingsManager.reset()
                    settingsManager.preferences.edit()
                        .putBoolean("isDisabled", true)
                        .apply()
                    activity?.finish()
                }

                getString(R.string.key_constructor_dialog_screen) -> {
                    startActivity(Intent(context, ConstructorDialogDebugActivity::class.java))
                }

                getString(R.string.key_home_screen) -> {
                    startActivity(HomeScreen.createIntent(requireContext()))
                }

                getString(R.string.key_evacuator_screen) -> {
                    startActivity(
                        EvacuatorScreen(
                            orderId = null,
                            needRestore = false
                        ).createIntent(requireContext())
                    )
                }

                getString(R.string.key_soputka_screen) -> {
                    startActivity(SoputkaScreen(storeId = "").createIntent(requireContext()))
                }
            }
            return super.onPreferenceTreeClick(preference)
        }

        /**
         * The entry names are the values stored under the API preference.
         * onSharedPreferenceChanged matches stored strings against .name, so renaming an entry
         * makes values saved under the old name fall back to Production.
         */
        enum class Environment {
            Stable,
            Testing,
            PreStable,
            Debug,
            Custom,
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.dev_preferences, rootKey)

            // Filled only while a context is available. The third info entry is always hidden.
            context?.let {
                findPreference<Preference>(getString(R.string.key_info_1))
                    ?.summary = AppMetricaYandex.getDeviceId(it)
                findPreference<Preference>(getString(R.string.key_info_2))
                    ?.summary = AppMetricaYandex.getUuid(it)
                findPreference<Preference>(getString(R.string.key_info_3))
                    ?.isVisible = false
            }

            // Sets the starting visibility from the current environment, because the change
            // listener only reacts to later edits.
            customUrlCategory.isVisible =
                settingsManager.environment is TankerSdkEnvironment.Custom
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The preference fragment writes to the default shared preferences, so this listener
            // receives the edits made on this screen.
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .registerOnSharedPreferenceChangeListener(this)
        }

        override fun onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                .unregisterOnSharedPreferenceChangeListener(this)
            super.onDestroy()
        }

        /**
         * For example, picking Testing stores "Testing" under the API key, which gives
         * TankerSdkEnvironment.Testing and hides the custom category. Picking Custom shows the
         * category and builds Custom(url, blackBox) from the stored values, with the production
         * URL and false as defaults. A later change to the URL or the black-box key alone also
         * builds a Custom environment from both current values.
         */
        override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String) {
            val apiKey = getString(R.string.key_api)
            val customUrlKey = getString(R.string.key_custom_url)
            val blackBoxKey = getString(R.string.key_is_black_box)
            if (key == apiKey) {
                // Hidden first, then shown again only in the Custom branch.
                customUrlCategory.isVisible = false
                // A missing value defaults to Stable, which maps to Production. An unknown stored
                // string also falls back to Production.
                val environment = when (sp.getString(apiKey, Environment.Stable.name)) {
                    Environment.Stable.name -> TankerSdkEnvironment.Production
                    Environment.Debug.name -> TankerSdkEnvironment.Debug
                    Environment.Testing.name -> TankerSdkEnvironment.Testing
                    Environment.PreStable.name -> TankerSdkEnvironment.PreStable
                    Environment.Custom.name -> {
                        customUrlCategory.isVisible = true
                        // SharedPreferences.getString is nullable in its type, so the elvis
                        // operator keeps serverUrl non-null.
                        val serverUrl = sp.getString(getString(R.string.key_custom_url), defaultUrl)
                            ?: defaultUrl
                        val isBlackBox =
                            sp.getBoolean(getString(R.string.key_is_black_box), false)
                        TankerSdkEnvironment.Custom(serverUrl, isBlackBox)
                    }
                    else -> TankerSdkEnvironment.Production
                }

                settingsManager.environment = environment
            } else if (key == blackBoxKey || key == customUrlKey) {
                val serverUrl = sp.getString(getString(R.string.key_custom_url), defaultUrl)
                    ?: defaultUrl
                val isBlackBox = sp.getBoolean(getString(R.string.key_is_black_box), false)
                settingsManager.environment = TankerSdkEnvironment.Custom(serverUrl, isBlackBox)
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}

/*
 * Assembles the settings list for the caller from the item diff callback and a fixed set of row
 * delegates, and connects each row's clicks to navigation, deeplinks or NFC actions. Button rows
 * are routed by item id: the two PIN ids open screens through the router, the three NFC ids run
 * through the caller's activity executor inside a lifecycle coroutine, and any other id follows
 * its deeplink. Switch toggles and theme changes go to the caller's callbacks. Switch, edit and
 * settings clicks are handed to the deeplink resolver.
 */
package com.yandex.bank.feature.settings.internal.view

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import ai.e_2
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.feature.settings.api.SettingsAdapterFactory
import com.yandex.bank.feature.settings.api.SettingsTheme
import com.yandex.bank.feature.settings.internal.view.adapter.settingListButtonsDelegate
import com.yandex.bank.feature.settings.internal.view.adapter.settingsHeaderAdapterDelegate
import com.yandex.bank.feature.settings.internal.view.adapter.settingsInfosAdapterDelegate
import com.yandex.bank.feature.settings.internal.view.adapter.settingsListEditDelegate
import com.yandex.bank.feature.settings.internal.view.adapter.settingsSoonAdapterDelegate
import com.yandex.bank.feature.settings.internal.view.adapter.settingsSpacerAdapterDelegate
import com.yandex.bank.feature.settings.internal.view.adapter.settingsSwitchesAdapterDelegate
import com.yandex.bank.feature.settings.internal.view.adapter.settingsThemeAdapterDelegate
import com.yandex.bank.feature.settings.internal.view.adapter.settingsTitleAdapterDelegate
import settingsitems.SettingsItem
import settingsitems.SettingsSwitchItem
import settingsdiff.SettingsDiffCallbacks
import kotlinx.coroutines.launch
import navigation.Router
import settingsdependencies.DeeplinkResolver
import settingsdependencies.NfcActions
import settingsdependencies.PinNavigator

/**
 * The NFC actions dependency is nullable, and when it is null the three NFC buttons stay inert
 * while every other row works normally.
 */
internal class SettingsAdapterFactoryImpl(
    private val deeplinkResolver: DeeplinkResolver,
    private val router: Router,
    private val reporter: AppAnalyticsReporter,
    private val pinNavigator: PinNavigator,
    private val nfcActions: NfcActions?
) : SettingsAdapterFactory {

    /**
     * Each call builds fresh delegates that capture the given callbacks. The Boolean returned by
     * onSwitchCheck is passed straight through as the switch delegate's onChecked result.
     */
    override fun createAdapter(
        onSwitchCheck: (SettingsSwitchItem, Boolean) -> Boolean,
        onThemeChanged: (SettingsTheme) -> Unit,
        activityExecutor: ((Activity) -> Unit) -> Unit
    ): e_2<SettingsItem> {
        return e_2(
            SettingsDiffCallbacks.itemDiff,
            settingsTitleAdapterDelegate(),
            settingsInfosAdapterDelegate(),
            settingsSwitchesAdapterDelegate(
                onChecked = onSwitchCheck,
                onClicked = deeplinkResolver::resolveAndNavigate
            ),
            settingListButtonsDelegate(
                onClicked = {
                    when (it.id) {
                        "set_pin" -> {
                            // PIN buttons ignore any deeplink on the item and always push the
                            // screen supplied by the pin navigator.
                            router.navigate(pinNavigator.setPinScreen())
                        }
                        "change_pin" -> {
                            router.navigate(pinNavigator.changePinScreen())
                        }
                        "nfc_draw_overlay" -> {
                            // The block only runs if and when the caller's executor invokes it
                            // with an Activity. Nothing here forces it to run.
                            activityExecutor { activity ->
                                activity.launchInLifecycleScope {
                                    // This local shadows the nullable constructor property. When
                                    // that property is null, the coroutine ends before reporting
                                    // an event or opening anything.
                                    val nfcActions =
                                        nfcActions
                                            ?: return@launchInLifecycleScope
                                    // The grant state is read before settings are opened, so the
                                    // event records the state at the moment of the click, not
                                    // after the user returns.
                                    val isDrawOverlayGranted = nfcActions.isDrawOverlayGranted()
                                    // Capacity 1 matches the single parameter put into the map.
                                    val params = LinkedHashMap<String, Any>(1)
                                    params["isGranted"] = isDrawOverlayGranted
                                    reporter.eventReporter.reportEvent("nfc_settings.open_draw_overlay", params)
                                    nfcActions.openDrawOverlaySettings()
                                }
                            }
                        }
                        "make_default_nfc_app" -> {
                            activityExecutor { activity ->
                                activity.launchInLifecycleScope {
                                    val nfcActions =
                                        nfcActions
                                            ?: return@launchInLifecycleScope
                                    // The same flow applies here: read the default-app state,
                                    // report it under "isDefault", then open the default NFC app
                                    // settings.
                                    val isDefaultNfcApp = nfcActions.isDefaultNfcApp()
                                    val params = LinkedHashMap<String, Any>(1)
                                    params["isDefault"] = isDefaultNfcApp
                                    reporter.eventReporter.reportEvent("nfc_settings.open_nfc_default_app_settings", params)
                                    nfcActions.openNfcDefaultAppSettings()
                                }
                            }
                        }
                        "nfc_xiaomi_background_start" -> {
                            activityExecutor { activity ->
                                activity.launchInLifecycleScope {
                                    val nfcActions =
                                        nfcActions
                                            ?: return@launchInLifecycleScope
                                    // The same flow applies here: read the background-start grant,
                                    // report it under "isGranted", then open the vendor settings
                                    // screen.
                                    val isGranted = nfcActions.isXiaomiBackgroundStartGranted()
                                    val params = LinkedHashMap<String, Any>(1)
                                    params["isGranted"] = isGranted
                                    reporter.eventReporter.reportEvent("nfc_settings.open_xiaomi", params)
                                    nfcActions.openXiaomiSettings()
                                }
                            }
                        }
                        else -> {
                            // Any id not matched above falls back to the item's deeplink. A button
                            // with an unknown id and a null deeplink does nothing when clicked.
                            it.deeplink?.let { link ->
                                deeplinkResolver.resolveAndNavigate(link)
                            }
                        }
                    }
                },
                onSettingsClicked = deeplinkResolver::resolveAndNavigate
            ),
            settingsHeaderAdapterDelegate(),
            settingsListEditDelegate {
                // Edit rows only navigate when the item carries a deeplink.
                it.deeplink?.let { uri -> deeplinkResolver.resolveAndNavigate(uri) }
            },
            settingsSoonAdapterDelegate(),
            settingsThemeAdapterDelegate(onThemeChanged),
            settingsSpacerAdapterDelegate()
        )
    }

    // Runs the action in the activity's lifecycle scope; does nothing for other activities.
    private fun Activity.launchInLifecycleScope(action: suspend (Activity) -> Unit) {
        // A plain Activity fails this cast, so the action is skipped silently and no analytics
        // event is sent.
        val fragmentActivity = this as? FragmentActivity
        if (fragmentActivity != null) {
            // The coroutine is tied to the activity's lifecycle scope, so it is cancelled when the
            // activity is destroyed, including mid-action.
            fragmentActivity.lifecycleScope.launch { action(fragmentActivity) }
        }
    }
}

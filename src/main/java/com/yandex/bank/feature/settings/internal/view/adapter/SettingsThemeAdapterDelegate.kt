/*
 * Builds the list delegate for the theme row, which checks one of three theme checkboxes and
 * reports the user's choice. Inflation looks up the dark, light and system views in that order and
 * throws, naming the first one that is missing. Binding checks only the box that matches
 * item.theme and attaches listeners that pass a checked state to onThemeChanged. The second lambda
 * limits this delegate to SettingsThemeItem entries, and the last one takes the inflater from the
 * parent's context.
 */
package com.yandex.bank.feature.settings.internal.view.adapter

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.yandex.bank.feature.settings.api.SettingsTheme
import com.yandex.bank.feature.settings.internal.view.SettingsThemeView
import ex.SettingsThemeBinding
import j8.ViewFinder
import nx.SettingsItem
import nx.SettingsThemeItem
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate

internal fun settingsThemeAdapterDelegate(
    onThemeChanged: (SettingsTheme) -> Unit
): AdapterDelegate<List<SettingsItem>> =
    ViewBindingAdapterDelegate<SettingsThemeItem, SettingsItem, SettingsThemeBinding>(
        inflateBinding@{ inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_settings_theme, parent, false)
            // Id of the child view reported when the layout lacks it
            var missingId = R.id.darkTheme
            val darkTheme = ViewFinder.findChildViewById(view, R.id.darkTheme) as SettingsThemeView?
            if (darkTheme != null) {
                // missingId moves forward before each lookup, so a failure names the view that was
                // absent; for example, if darkTheme is found but lightTheme is not, the message
                // names lightTheme.
                missingId = R.id.lightTheme
                val lightTheme = ViewFinder.findChildViewById(view, R.id.lightTheme) as SettingsThemeView?
                if (lightTheme != null) {
                    missingId = R.id.systemTheme
                    val systemTheme = ViewFinder.findChildViewById(view, R.id.systemTheme) as SettingsThemeView?
                    if (systemTheme != null) {
                        return@inflateBinding SettingsThemeBinding(
                            view as LinearLayout,
                            darkTheme,
                            lightTheme,
                            systemTheme
                        )
                    }
                }
            }
            // This line runs only when a lookup returned null, and missingId then holds that
            // view's id.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        },
        { item, _, _ -> item is SettingsThemeItem },
        {
            onBind {
                // Each box is checked only when its theme equals item.theme, so exactly one of the
                // three ends up checked.
                binding.lightTheme.checkBox.isChecked = item.theme == SettingsTheme.LIGHT
                binding.darkTheme.checkBox.isChecked = item.theme == SettingsTheme.DARK
                binding.systemTheme.checkBox.isChecked = item.theme == SettingsTheme.SYSTEM

                // A false state (unchecking) is ignored, so onThemeChanged is only told which
                // theme became selected.
                binding.lightTheme.setOnCheckedListener {
                    if (it) {
                        onThemeChanged(SettingsTheme.LIGHT)
                    }
                }
                // This listener works like the light one but reports DARK.
                binding.darkTheme.setOnCheckedListener {
                    if (it) {
                        onThemeChanged(SettingsTheme.DARK)
                    }
                }
                // This listener works like the light one but reports SYSTEM.
                binding.systemTheme.setOnCheckedListener {
                    if (it) {
                        onThemeChanged(SettingsTheme.SYSTEM)
                    }
                }
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )

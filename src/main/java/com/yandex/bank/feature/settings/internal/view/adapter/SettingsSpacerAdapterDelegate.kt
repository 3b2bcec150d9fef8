/*
 * Builds a list adapter delegate that matches SettingsSpacerItem entries in a SettingsItem list
 * and inflates the spacer view-binding layout for them.
 */
package com.yandex.bank.feature.settings.internal.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import items.SettingsItem
import items.SettingsSpacerItem
import viewbinding.BankSdkItemSettingsSpacerBinding

internal fun settingsSpacerAdapterDelegate(): AdapterDelegate<List<SettingsItem>> {
    // The configuration block is empty, so no bind step runs and each spacer item shows the
    // inflated layout unchanged.
    return adapterDelegateViewBinding<SettingsSpacerItem, SettingsItem, BankSdkItemSettingsSpacerBinding>(
        { inflater: LayoutInflater, parent: ViewGroup ->
            BankSdkItemSettingsSpacerBinding.inflate(inflater, parent, false)
        }
    ) {
    }
}

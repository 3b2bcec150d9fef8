/*
 * Builds a list adapter delegate that handles the SettingsSoonItem entries of a SettingsItem list:
 * it inflates a view-binding layout once per view holder, then on each bind sets the title from
 * the item's text and applies marquee to it.
 */
package com.yandex.bank.feature.settings.internal.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.ext.view.applyMarquee
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.BankSdkItemSettingsSoonBinding
import items.SettingsItem
import items.SettingsSoonItem

internal fun settingsSoonAdapterDelegate(): AdapterDelegate<List<SettingsItem>> {
    // The inflate call passes false for attaching to the parent, because the RecyclerView attaches
    // item views itself; the parent is used only for layout parameters.
    return adapterDelegateViewBinding<SettingsSoonItem, SettingsItem, BankSdkItemSettingsSoonBinding>(
        { inflater: LayoutInflater, parent: ViewGroup ->
            BankSdkItemSettingsSoonBinding.inflate(inflater, parent, false)
        }
    ) {
        bind {
            binding.title.text = item.text.toCharSequence(context)
            binding.title.applyMarquee()
        }
    }
}

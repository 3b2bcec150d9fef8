/*
 * Builds an adapter delegate that shows each UpgradeFieldItem as an inflated LoadableInput. If a
 * bind's last payload is an UpgradeFieldItem.Payload, the input is only refreshed. Any other bind
 * renders the title, input type, text, enabled flag and a sublabel whose links go to onUrlClick.
 * It then sets or clears the click listener according to the entity's showArrow flag.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder

import android.view.LayoutInflater
import bindings.UpgradeFieldBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.ext.toSpanned
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.widgets.common.LoadableInput
import listitems.UpgradeFieldItem
import listitems.UpgradeListItem
import ru.yandex.mobile.gasstations.R

internal fun itemUpgradeFieldAdapterDelegate(
    onClick: (SimpleIdFormFieldEntity) -> Unit,
    onUrlClick: (String) -> Unit
): AdapterDelegate<List<UpgradeListItem>> = adapterDelegateViewBinding<UpgradeFieldItem, UpgradeListItem, UpgradeFieldBinding>(
    { inflater, parent ->
        val rootView = inflater.inflate(R.layout.bank_sdk_item_upgrade_loadable_input, parent, false)
            ?: throw NullPointerException("rootView")
        val input = rootView as LoadableInput
        UpgradeFieldBinding(input, input)
    },
    { item, _, _ -> item is UpgradeFieldItem },
    block = {
        bind { payloads ->
            val payload = payloads.lastOrNull() as? UpgradeFieldItem.Payload
            // Only the last payload counts; an empty payload list, or a last payload of another
            // type, leads to a full render.
            if (payload != null) {
                binding.input.refresh()
            } else {
                binding.input.render(false) {
                    copy(
                        title = item.entity.description,
                        inputType = item.entity.inputType,
                        text = item.entity.value,
                        sublabel = item.entity.content.toCharSequence(binding.root.context).toString().toSpanned(onUrlClick),
                        enabled = item.entity.enabled
                    )
                }
                if (item.entity.showArrow) {
                    binding.input.setOnClickListener(UpgradeFieldClickListener(onClick, this))
                } else {
                    // Holders are recycled, so the listener must be cleared here; otherwise a
                    // field without an arrow would keep the click listener from an earlier item.
                    binding.input.setOnClickListener(null)
                }
            }
        }
    },
    layoutInflater = { parent -> LayoutInflater.from(parent.context) }
)

package com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder

import android.text.InputType
import android.view.LayoutInflater
import bindings.UpgradeFieldBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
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
            // The row's field name is its hint, and what is wrong with the field shows beside it in the error colour.
            binding.input.render(false) {
                if (payload != null) {
                    copy(sideTagText = item.entity.content, severity = if (item.entity.error) LoadableInput.Severity.Error else LoadableInput.Severity.Regular.Default)
                } else {
                    copy(
                        hint = item.entity.description,
                        isDigitsOnly = item.entity.inputType == InputType.TYPE_CLASS_NUMBER,
                        text = item.entity.value,
                        sideTagText = item.entity.content,
                        severity = if (item.entity.error) LoadableInput.Severity.Error else LoadableInput.Severity.Regular.Default,
                        isEnabled = item.entity.enabled
                    )
                }
            }
            if (payload == null) {
                if (item.entity.showArrow) {
                    binding.input.setOnClickListener { onClick(item.entity.field) }
                } else {
                    // Clearing the listener stops a recycled input from keeping the click of an
                    // earlier row that had an arrow.
                    binding.input.setOnClickListener(null)
                }
            }
        }
    },
    layoutInflater = { parent -> LayoutInflater.from(parent.context) }
)

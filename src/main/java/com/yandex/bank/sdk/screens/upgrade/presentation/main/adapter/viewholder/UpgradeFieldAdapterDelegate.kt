package com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder

import a20.UpgradeFieldBinding
import android.view.LayoutInflater
import com.yandex.bank.core.utils.ext.withUrlClick
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.widgets.common.LoadableInput
import l50.UpgradeFieldClickListener
import m50.UpgradeFieldItem
import m50.UpgradeItem
import ru.yandex.mobile.gasstations.R
import vh.c_2
import wh.b_2

internal fun itemUpgradeFieldAdapterDelegate(
    onClick: (SimpleIdFormFieldEntity) -> Unit,
    onUrlClick: (String) -> Unit
): c_2<List<UpgradeItem>> = b_2<UpgradeFieldItem, UpgradeItem, UpgradeFieldBinding>(
    { inflater, parent ->
        val rootView = inflater.inflate(R.layout.bank_sdk_item_upgrade_loadable_input, parent, false)
            ?: throw NullPointerException("rootView")
        val input = rootView as LoadableInput
        UpgradeFieldBinding(input, input)
    },
    { item, _, _ -> item is UpgradeFieldItem },
    {
        W { payloads ->
            val payload = payloads.lastOrNull() as? UpgradeFieldItem.Payload
            if (payload != null) {
                u.input.refresh()
            } else {
                u.input.render(false) {
                    copy(
                        title = X().entity.description,
                        inputType = X().entity.inputType,
                        text = X().entity.value,
                        sublabel = X().entity.content.toCharSequence(u.root.context).toString().withUrlClick(onUrlClick),
                        enabled = X().entity.enabled
                    )
                }
                if (X().entity.showArrow) {
                    u.input.setOnClickListener(UpgradeFieldClickListener(onClick, this))
                } else {
                    // Clearing the listener stops a recycled input from keeping the click of an
                    // earlier row that had an arrow.
                    u.input.setOnClickListener(null)
                }
            }
        }
    },
    { parent -> LayoutInflater.from(parent.context) }
)

/*
 * Builds an adapter delegate that shows a StatusWidgetItem from an UpgradeListItem list as an
 * inflated WidgetView. On bind, it hands the item's entity to the widget and wires clicks to
 * onClick through a StatusWidgetClickListener.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder

import android.view.LayoutInflater
import bindings.StatusWidgetBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.widgets.common.WidgetView
import listitems.StatusWidgetItem
import listitems.UpgradeListItem
import ru.yandex.mobile.gasstations.R

internal fun statusWidgetAdapterDelegate(
    onClick: (widgetId: String) -> Unit
): AdapterDelegate<List<UpgradeListItem>> = adapterDelegateViewBinding<StatusWidgetItem, UpgradeListItem, StatusWidgetBinding>(
    { inflater, parent ->
        val rootView = inflater.inflate(R.layout.bank_sdk_upgrade_status_widget, parent, false)
            ?: throw NullPointerException("rootView")
        // The layout's root must itself be a WidgetView; any other root type fails this cast with
        // ClassCastException.
        val widget = rootView as WidgetView
        StatusWidgetBinding(widget, widget)
    },
    { item, _, _ -> item is StatusWidgetItem },
    block = {
        bind {
            binding.statusWidget.setState(item.entity)
            // This runs on every bind, so a recycled holder gets a new listener built from the
            // current holder scope rather than keeping one tied to an earlier item.
            binding.statusWidget.setOnClickListener(StatusWidgetClickListener(onClick, this))
        }
    },
    layoutInflater = { parent -> LayoutInflater.from(parent.context) }
)

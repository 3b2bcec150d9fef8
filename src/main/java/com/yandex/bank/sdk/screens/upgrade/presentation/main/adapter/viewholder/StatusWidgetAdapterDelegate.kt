package com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder

import a20.StatusWidgetBinding
import android.view.LayoutInflater
import com.yandex.bank.widgets.common.WidgetView
import l50.StatusWidgetClickListener
import m50.StatusWidgetItem
import m50.UpgradeItem
import ru.yandex.mobile.gasstations.R
import vh.c_2
import wh.b_2

internal fun statusWidgetAdapterDelegate(
    onClick: (widgetId: String) -> Unit
): c_2<List<UpgradeItem>> = b_2<StatusWidgetItem, UpgradeItem, StatusWidgetBinding>(
    { inflater, parent ->
        val rootView = inflater.inflate(R.layout.bank_sdk_upgrade_status_widget, parent, false)
            ?: throw NullPointerException("rootView")
        // The cast throws ClassCastException if the layout's root is not a WidgetView; that one
        // view fills both binding slots.
        val widget = rootView as WidgetView
        StatusWidgetBinding(widget, widget)
    },
    { item, _, _ -> item is StatusWidgetItem },
    {
        W {
            u.statusWidget.setState(X().entity)
            // Setting the listener on every bind keeps a recycled view from reporting another
            // item's click.
            u.statusWidget.setOnClickListener(StatusWidgetClickListener(onClick, this))
        }
    },
    { parent -> LayoutInflater.from(parent.context) }
)

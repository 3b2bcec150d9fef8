/*
 * Creates a list adapter delegate for the NotificationItem entries of a Banner list. It inflates
 * the dashboard notification layout, matches entries by type, and wires the state, click and shown
 * callbacks.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.delegates

import android.view.LayoutInflater
import com.yandex.bank.widgets.common.WidgetView
import jq.TaskExecutor
import qo.Banner
import qq.NotificationBinding
import ru.yandex.mobile.gasstations.R
import uq.NotificationItem
import com.yandex.bank.core.common.ui.delegates.c_2
import com.yandex.bank.core.common.ui.delegates.b_2

internal fun notificationAdapterDelegateImpl(
  onClick: (NotificationItem) -> Unit,
  onShown: (NotificationItem) -> Unit,
): c_2<List<Banner>> = b_2<NotificationItem, Banner, NotificationBinding>(
  { inflater, parent ->
    val view = inflater.inflate(R.layout.bank_sdk_item_dashboard_notification, parent, false) as WidgetView
    // The inflated WidgetView is passed as both binding arguments.
    NotificationBinding(view, view)
  },
  { item, _, _ ->
    item is NotificationItem
  },
  {
    W {
      u.notificationView.setState(X().state)
      u.notificationView.setOnClickListener {
        // X() is called when the click happens, not when the listener is set.
        onClick(X())
      }
    }

    a0 {
      onShown.invoke(X())
    }
  },
  { parent ->
    LayoutInflater.from(parent.context)
  },
)

/*
 * Creates a list adapter delegate for the NotificationMediumItem entries of a Banner list. It
 * inflates the medium notification layout and matches entries only by their type.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.delegates

import android.view.LayoutInflater
import com.yandex.bank.widgets.common.notifications.NotificationMediumView
import java.util.Objects
import jq.NotificationMediumItem
import qo.Banner
import qq.NotificationMediumBinding
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.c_2
import com.yandex.bank.core.common.ui.delegates.b_2

internal fun notificationMediumAdapterDelegateImpl(
  onClick: (NotificationMediumItem) -> Unit,
  onCloseClick: (NotificationMediumItem) -> Unit
): c_2<List<Banner>> =
  b_2<NotificationMediumItem, Banner, NotificationMediumBinding>(
    { inflater, parent ->
      val view = inflater.inflate(R.layout.bank_sdk_item_medium_notification, parent, false) as NotificationMediumView
      // The inflated root must be a NotificationMediumView, or the cast throws ClassCastException;
      // that one view fills both binding arguments.
      NotificationMediumBinding(view, view)
    },
    { item, _, _ ->
      item is NotificationMediumItem
    },
    {
      W {
        // Binding this item always ends in a NullPointerException.
        val notificationView = u.notificationView
        // If X() returns null, requireNonNull throws here, before the explicit throw below.
        Objects.requireNonNull(X())
        throw NullPointerException()
      }
    },
    { parent ->
      LayoutInflater.from(parent.context)
    },
  )

package com.yandex.bank.sdk.screens.menu.presentation.delegates

import android.view.LayoutInflater
import android.widget.FrameLayout
import bindings.ItemMenuLogoutBinding
import items.LogoutButtonViewItem
import com.yandex.bank.widgets.common.BankButtonView
import j8.d_2
import ru.yandex.mobile.gasstations.R
import vh.c_2
import wh.b_2

fun logoutButtonAdapterDelegate(
    onClick: () -> Unit
): c_2<List<Any>> = b_2<LogoutButtonViewItem, Any, ItemMenuLogoutBinding>(
    { inflater, parent ->
        val view = inflater.inflate(R.layout.bank_sdk_item_menu_logout, parent, false)
        val buttonLogout = d_2.w0(view, R.id.buttonLogout) as BankButtonView?
        if (buttonLogout == null) {
            // A missing button fails inflation at once with the id's resource name, rather than
            // leaving a null field in the binding.
            val resourceName = view.resources.getResourceName(R.id.buttonLogout)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        // The layout root must be a FrameLayout; any other root throws ClassCastException here.
        ItemMenuLogoutBinding(view as FrameLayout, buttonLogout)
    },
    { item, _, _ -> item is LogoutButtonViewItem },
    {
        W {
            u.buttonLogout.setOnClickListener { onClick() }
        }
    },
    { parent -> LayoutInflater.from(parent.context) }
)

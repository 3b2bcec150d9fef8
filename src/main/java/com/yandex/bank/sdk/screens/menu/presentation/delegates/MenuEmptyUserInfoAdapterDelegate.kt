package com.yandex.bank.sdk.screens.menu.presentation.delegates

import android.view.LayoutInflater
import android.widget.LinearLayout
import viewbindings.ItemMenuEmptyUserInfoBinding
import items.EmptyUserInfoViewItem
import items.EmptyUserInfoLayoutCallback
import n1.w_2
import ru.yandex.mobile.gasstations.R
import vh.c_2
import wh.b_2

fun menuEmptyUserInfoViewItemAdapterDelegate(): c_2<List<Any>> =
    b_2<EmptyUserInfoViewItem, Any, ItemMenuEmptyUserInfoBinding>(
        { inflater, parent ->
            val layout = inflater.inflate(
                R.layout.bank_sdk_item_menu_empty_user_info, parent, false
            ) as LinearLayout
            // The same LinearLayout serves as both the binding's root and its second field.
            val binding = ItemMenuEmptyUserInfoBinding(layout, layout, 2)
            // Runs for every view holder created, not once per list, each time with a fresh
            // callback.
            w_2.a(parent, EmptyUserInfoLayoutCallback(parent, layout, parent))
            binding
        },
        { item, _, _ -> item is EmptyUserInfoViewItem },
        {},
        { parent -> LayoutInflater.from(parent.context) }
    )

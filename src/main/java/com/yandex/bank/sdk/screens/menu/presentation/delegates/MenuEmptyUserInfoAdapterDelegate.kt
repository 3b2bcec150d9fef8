/*
 * Builds a list adapter delegate for EmptyUserInfoViewItem rows. It inflates a LinearLayout and
 * binds nothing per item, so all of its setup runs once, at creation.
 */
package com.yandex.bank.sdk.screens.menu.presentation.delegates

import android.widget.LinearLayout
import androidx.core.view.OneShotPreDrawListener
import viewbindings.ItemMenuEmptyUserInfoBinding
import items.EmptyUserInfoViewItem
import items.EmptyUserInfoLayoutCallback
import ru.yandex.mobile.gasstations.R
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

fun menuEmptyUserInfoViewItemAdapterDelegate(): AdapterDelegate<List<Any>> =
    adapterDelegateViewBinding<EmptyUserInfoViewItem, Any, ItemMenuEmptyUserInfoBinding>(
        { inflater, parent ->
            val layout = inflater.inflate(
                R.layout.bank_sdk_item_menu_empty_user_info, parent, false
            ) as LinearLayout
            val binding = ItemMenuEmptyUserInfoBinding(layout, layout, 2)
            // The callback runs once, just before the parent's next draw, and then removes itself.
            // A listener is added for every row that gets created.
            OneShotPreDrawListener.add(parent, EmptyUserInfoLayoutCallback(parent, layout, parent))
            binding
        },
        { item, _, _ -> item is EmptyUserInfoViewItem },
    ) {}

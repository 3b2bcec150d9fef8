/*
 * Builds the adapter delegate for the menu's user info row. The factory inflates the layout as a
 * UserInfoView, wraps it in a binding and hooks a listener to the parent. Each bind then pushes
 * the current MenuUserInfoViewItem into that view.
 */
package com.yandex.bank.sdk.screens.menu.presentation.delegates

import androidx.core.view.OneShotPreDrawListener
import bindings.MenuUserInfoItemBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.sdk.screens.menu.presentation.view.UserInfoView
import menudelegates.UserInfoAttachListener
import menuinfo.MenuUserInfoViewItem
import ru.yandex.mobile.gasstations.R

internal fun menuUserInfoViewItemAdapterDelegate(
    onAvatarClick: () -> Unit
): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<MenuUserInfoViewItem, Any, MenuUserInfoItemBinding>(
        { inflater, parent ->
            val rootView = inflater.inflate(R.layout.bank_sdk_item_menu_user_info, parent, false) as UserInfoView
            // The same UserInfoView serves as both the binding root and the userInfo field that
            // bind uses.
            val binding = MenuUserInfoItemBinding(rootView, rootView)
            // This listener runs once, before the parent's next draw, and then removes itself.
            OneShotPreDrawListener.add(parent, UserInfoAttachListener(parent, rootView, parent))
            binding
        }
    ) {
        bind {
            // The avatar click handler is only passed when the item allows it
            if (item.isAvatarClickEnabled) {
                binding.userInfo.bindState(item, onAvatarClick)
            } else {
                binding.userInfo.bindState(item, null)
            }
        }
    }
}

/*
 * Builds a list adapter delegate that inflates the logout menu row, binds its button by hand and
 * passes every click to the caller's onClick. It takes only items of type LogoutButtonViewItem.
 */
package com.yandex.bank.sdk.screens.menu.presentation.delegates

import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import bindings.ItemMenuLogoutBinding
import items.LogoutButtonViewItem
import com.yandex.bank.widgets.common.BankButtonView
import ru.yandex.mobile.gasstations.R
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

fun logoutButtonAdapterDelegate(
    onClick: () -> Unit
): AdapterDelegate<List<Any>> = adapterDelegateViewBinding<LogoutButtonViewItem, Any, ItemMenuLogoutBinding>(
    { inflater, parent ->
        val view = inflater.inflate(R.layout.bank_sdk_item_menu_logout, parent, false)
        val buttonLogout = ViewBindings.findChildViewById<BankButtonView>(view, R.id.buttonLogout)
        // If the button is absent, inflation fails at once with the view's resource name.
        if (buttonLogout == null) {
            val resourceName = view.resources.getResourceName(R.id.buttonLogout)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        ItemMenuLogoutBinding(view as FrameLayout, buttonLogout)
    },
    { item, _, _ -> item is LogoutButtonViewItem },
) {
    bind {
        // The listener is set again on each bind and ignores the bound item.
        binding.buttonLogout.setOnClickListener { onClick() }
    }
}

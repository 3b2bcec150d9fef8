/*
 * Builds an adapter delegate that shows an UpgradeLoadingItem as an inflated loading row. It has
 * nothing to bind, so its only work is checking the layout once, when the view is created.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import bindings.UpgradeLoadingBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import listitems.UpgradeListItem
import listitems.UpgradeLoadingItem
import ru.yandex.mobile.gasstations.R

internal fun itemUpgradeLoadingAdapterDelegate(): AdapterDelegate<List<UpgradeListItem>> =
    adapterDelegateViewBinding<UpgradeLoadingItem, UpgradeListItem, UpgradeLoadingBinding>(
        { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_upgrade_loading, parent, false)
            // The layout is expected to contain the underline view
            if (ViewBindings.findChildViewById<View>(view, R.id.underline) == null) {
                // Fails fast at view creation when the layout lacks R.id.underline, putting that
                // id's resource name in the exception message.
                val resourceName = view.resources.getResourceName(R.id.underline)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
            // The layout root must be a ConstraintLayout; any other root type makes this cast
            // throw ClassCastException.
            UpgradeLoadingBinding(view as ConstraintLayout)
        },
        { item, _, _ -> item is UpgradeLoadingItem },
        block = { },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) }
    )

package com.yandex.bank.sdk.screens.upgrade.presentation.main.adapter.viewholder

import a20.UpgradeLoadingBinding
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import j8.d_2
import m50.LoadingItem
import m50.UpgradeItem
import ru.yandex.mobile.gasstations.R
import vh.c_2
import wh.b_2

internal fun itemUpgradeLoadingAdapterDelegate(): c_2<List<UpgradeItem>> =
    b_2<LoadingItem, UpgradeItem, UpgradeLoadingBinding>(
        { inflater, parent ->
            val view = inflater.inflate(R.layout.bank_sdk_item_upgrade_loading, parent, false)
            // The layout is expected to contain the underline view
            if (d_2.w0(view, R.id.underline) == null) {
                // The resource name is only used in the exception message; inflation stops here if
                // the underline is absent.
                val resourceName = view.resources.getResourceName(R.id.underline)
                throw NullPointerException("Missing required view with ID: " + resourceName)
            }
            // The cast throws if the root is not a ConstraintLayout; the binding receives only the
            // root.
            UpgradeLoadingBinding(view as ConstraintLayout)
        },
        { item, _, _ -> item is LoadingItem },
        { },
        { parent -> LayoutInflater.from(parent.context) }
    )

/*
 * Builds a list-adapter delegate for divider rows. It creates a holder from the divider layout,
 * accepts only DividerItem entries in a Banner list and binds nothing.
 */
package com.yandex.bank.core.common.ui.delegates

import android.view.LayoutInflater
import android.view.ViewGroup
import en.DividerViewHolder
import jn.DividerItem
import qo.Banner
import ru.yandex.mobile.gasstations.R

fun lineAdapterDelegate(): c_2<List<Banner>> {
    // Inflating with attachToRoot set to false returns the divider view without adding it to
    // parent.
    return b_2<DividerItem, Banner, DividerViewHolder>(
        { inflater: LayoutInflater, parent: ViewGroup ->
            DividerViewHolder(
                inflater.inflate(R.layout.bank_sdk_item_divider, parent, false)
            )
        },
        { item: Banner, _: List<Banner>, _: Int ->
            item is DividerItem
        },
        {
            // The divider has nothing to bind.
        },
        { parent: ViewGroup ->
            LayoutInflater.from(parent.context)
        }
    )
}

/*
 * Tells DiffUtil how requisite items compare: field items match by key, any other item matches one
 * of the same class, and contents are compared by equality.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter

import androidx.recyclerview.widget.DiffUtil
import model.RequisiteFieldItem
import model.RequisiteItem

internal val itemDiffCallback: DiffUtil.ItemCallback<RequisiteItem> =
    object : DiffUtil.ItemCallback<RequisiteItem>() {
        override fun areContentsTheSame(oldItem: RequisiteItem, newItem: RequisiteItem) = oldItem == newItem

        override fun areItemsTheSame(oldItem: RequisiteItem, newItem: RequisiteItem): Boolean {
            return if (oldItem is RequisiteFieldItem && newItem is RequisiteFieldItem) {
                oldItem.key == newItem.key
            } else {
                oldItem.javaClass == newItem.javaClass
            }
        }

        // A non-null Unit payload makes changed items rebind in place instead of running a full
        // change animation.
        override fun getChangePayload(oldItem: RequisiteItem, newItem: RequisiteItem) = Unit
    }

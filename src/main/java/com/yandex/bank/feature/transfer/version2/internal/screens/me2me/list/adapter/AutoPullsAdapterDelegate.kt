/*
 * Builds two list adapter delegates that both match items by type inside a List<Any>, so header
 * entries and permission rows can share one adapter. The header delegate only shows a title and
 * description. The row delegate shows a permission's logo, bank name and remove button, plus a
 * shimmer driven by the item's status. Remove clicks are passed back to the caller through
 * onRemoveClick with the bound item.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.adapter

import adapterdelegate.AdapterDelegate
import android.view.LayoutInflater
import android.view.ViewGroup
import bindingdelegate.ViewBindingAdapterDelegate
import com.yandex.bank.core.design.design.utils.applyShimmerStyle
import com.yandex.bank.core.transfer.utils.domain.entities.PageHeaderEntity
import com.yandex.bank.core.utils.ext.view.applyMarquee
import com.yandex.bank.core.utils.loadImageOrHide
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.list.domain.AutoPullPermissionEntity
import databinding.BankSdkAutoPullHeaderBinding
import databinding.BankSdkAutoPullItemBinding
import ru.yandex.mobile.gasstations.R
import shimmer.DefaultShimmerStyle
import viewext.visible

internal fun autoPullsAdapterDelegate(
    onRemoveClick: (AutoPullPermissionEntity) -> Unit
): AdapterDelegate<List<Any>> = ViewBindingAdapterDelegate<AutoPullPermissionEntity, Any, BankSdkAutoPullItemBinding>(
    { inflater: LayoutInflater, parent: ViewGroup ->
        BankSdkAutoPullItemBinding
            .inflate(inflater, parent, false)
            .apply {
                // This is set once per inflated view rather than on every bind, because neither
                // setting depends on the item.
                autoPullBankName.applyMarquee()
                autoPullBankImage.clipToOutline = true
            }
    },
    { item, _, _ -> item is AutoPullPermissionEntity },
    {
        bind {
            loadImageOrHide(item.logo, binding.autoPullBankImage)

            // The label is formatted from a string resource with the bank title as its argument,
            // so each row's button names its own bank.
            binding.autoPullRemoveButton.contentDescription =
                getString(
                    R.string.bank_sdk_settings_accessibility_bank_delete,
                    item.title
                )
            binding.autoPullRemoveButton.visible()
            // The listener is replaced on every bind, so a recycled view always reports the item
            // it currently shows.
            binding.autoPullRemoveButton.setOnClickListener { onRemoveClick(item) }
            val root = binding.root
            applyShimmerStyle(root, DefaultShimmerStyle)
            // CHECKING starts the shimmer and DEFAULT stops it. Any other status leaves the
            // shimmer state the recycled view already had.
            when (item.status) {
                AutoPullPermissionEntity.Status.DEFAULT -> root.stopShimmer()
                AutoPullPermissionEntity.Status.CHECKING -> root.startShimmer()
                else -> Unit
            }
            binding.autoPullBankName.text = item.title
        }
    },
    { parent: ViewGroup -> LayoutInflater.from(parent.context) }
)

/**
 * Header rows have no click handling and no shimmer.
 */
internal fun autoPullsHeaderAdapterDelegate(): AdapterDelegate<List<Any>> =
    ViewBindingAdapterDelegate<PageHeaderEntity, Any, BankSdkAutoPullHeaderBinding>(
        { inflater: LayoutInflater, parent: ViewGroup ->
            BankSdkAutoPullHeaderBinding
                .inflate(inflater, parent, false)
        },
        { item, _, _ -> item is PageHeaderEntity },
        {
            bind {
                binding.autoPullTitle.text = item.title
                binding.autoPullDescription.text = item.description
            }
        },
        { parent: ViewGroup -> LayoutInflater.from(parent.context) }
    )

/*
 * Builds the adapter delegate that renders one bank row from an SbpBanksListViewItem. The row
 * binding is inflated once per view holder. Each bind resets the shimmer, wires the click
 * callback, colours the title by selection, fills the texts and icon, and sets visibility and
 * shimmer from the item's flags. When a holder is recycled, its icon load is cleared.
 */
package com.yandex.bank.feature.main.internal.screens.sbpBanks.adapter

import androidx.core.view.isVisible
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.design.design.utils.ViewClickUtils
import com.yandex.bank.core.utils.bindImage
import com.yandex.bank.core.utils.ext.view.setTextColorRes
import com.yandex.bank.core.utils.ext.view.setVisible
import com.yandex.bank.feature.main.internal.screens.sbpBanks.model.SbpBanksListViewItem
import imageloading.ImageLoader
import itembinding.SbpBanksListItemBinding
import ru.yandex.mobile.gasstations.R
import shimmer.ShimmerUtils

internal fun listContentAdapterDelegate(
    onClick: (SbpBanksListViewItem, Int) -> Unit
): AdapterDelegate<List<Any>> {
    return adapterDelegateViewBinding<SbpBanksListViewItem, Any, SbpBanksListItemBinding>(
        { inflater, parent ->
            SbpBanksListItemBinding.inflate(
                inflater,
                parent,
                false
            )
        }
    ) {
        val root = binding.root
        // Holders are reused across items, so each bind sets every view property in both branches
        // to overwrite what the previous item left behind.
        bind { _ ->
            ShimmerUtils.reset(root)
            // The callback reads item and layoutPosition when the click happens, so it reports the
            // holder's current item and position.
            ViewClickUtils.setClickListener(root) {
                onClick(item, layoutPosition)
            }
            with(binding) {
                if (!item.isSelected) {
                    title.setTextColorRes(R.attr.bankColor_textIcon_secondary)
                } else {
                    title.setTextColorRes(R.attr.bankColor_textIcon_primary)
                }
            }
            binding.title.text = item.title
            binding.subtitle.text = item.subtitle
            // A null or empty subtitle hides the view rather than leaving a blank line.
            binding.subtitle.isVisible = !item.subtitle.isNullOrEmpty()
            bindImage(item.image, binding.startIcon)

            // The row is shown only when isSelected and showShimmer are both true; for example, a
            // selected item with showShimmer false is hidden.
            root.setVisible(item.isSelected && item.showShimmer)
            // The shimmer animation follows isLoading alone, separately from the visibility set
            // above.
            if (item.isLoading) {
                root.startShimmer()
            } else {
                root.stopShimmer()
            }
        }

        onViewRecycled {
            // Clearing the icon's image request stops a late load from putting a stale logo into
            // the reused row.
            ImageLoader.with(binding.startIcon).clear()
        }
    }
}

/*
 * Builds an adapter delegate that shows a PaymentsGroupViewItem as a clickable row with a title
 * and three icon slots. Each bind first hides every slot, then reveals one slot per icon. The
 * third slot can show a "+N" count instead of an image. Image loads started during bind are kept
 * in iconRequests, which lives as long as the view holder and is emptied in the i0 block.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates

import android.view.View
import bi.adapterDelegateViewBinding
import com.yandex.bank.core.common.domain.entities.image
import com.yandex.bank.core.utils.display
import gl.ImageStyle
import os.BankSdkItemPaymentsGroupBinding
import vs.PaymentsGroupViewItem
import com.yandex.bank.feature.savings.internal.screens.dashboard.ImageModel
import com.yandex.bank.feature.savings.internal.screens.dashboard.ImageSize
import com.yandex.bank.feature.savings.internal.screens.dashboard.SavingsCell

/**
 * onClick takes no item data, so every row from this delegate reports the same click; the listener
 * is set once per holder, outside bind.
 */
internal fun paymentsGroupAdapterDelegateImpl(onClick: () -> Unit) = adapterDelegateViewBinding<PaymentsGroupViewItem, SavingsCell, BankSdkItemPaymentsGroupBinding>(
    viewBinding = { inflater, parent -> BankSdkItemPaymentsGroupBinding.inflate(inflater, parent, false) },
    block = {
        val iconRequests = mutableListOf<ImageModel.Request>()

        binding.root.setOnClickListener {
            onClick()
        }

        bind {
            val iconViews = listOf(
                this.binding.paymentIcon1,
                this.binding.paymentIcon2,
                this.binding.paymentIcon3,
            )

            // Views are reused across items, so all slots are hidden first; otherwise icons left
            // over from an earlier item with more icons would stay visible.
            iconViews.forEach {
                it.visibility = View.GONE
            }
            this.binding.paymentIcon3Container.visibility = View.GONE
            this.binding.paymentTextIcon3.visibility = View.GONE

            item.icons.forEachIndexed { index, iconEntity ->
                val view = iconViews[index]
                // Only the last slot, index 2, sits in a container that must be shown; for an item
                // with two icons the container stays hidden.
                if (index == iconViews.size - 1) {
                    this.binding.paymentIcon3Container.visibility = View.VISIBLE
                }

                // With more = 5, the third slot shows the text "+5" instead of its image, and no
                // image load is started for that icon.
                if (index == iconViews.size - 1 && item.more != null) {
                    this.binding.paymentTextIcon3.visibility = View.VISIBLE
                    this.binding.paymentTextIcon3.text = "+${item.more}"
                } else {
                    view.visibility = View.VISIBLE
                    val request = iconEntity.image(
                        resolver = { url ->
                            ImageModel.Url(
                                url,
                                ImageSize.Fixed(item.size),
                                ImageStyle.Default,
                                ImageSize.Fixed(item.placeholder),
                                isCircleCrop = true
                            )
                        }
                    ) ?: ImageModel.Placeholder(item.placeholder)
                    // The handle returned by display is stored so it can be disposed before the
                    // holder shows another item.
                    iconRequests.add(request.display(view))
                }
            }

            binding.paymentsGroupTitle.text = item.title
        }

        // Cancels the icon loads started for the previously bound item
        i0 {
            iconRequests.forEach { it.dispose() }
            iconRequests.clear()
        }
    }
)

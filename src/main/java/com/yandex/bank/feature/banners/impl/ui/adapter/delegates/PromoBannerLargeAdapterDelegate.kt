/*
 * Builds an adapter delegate for large promo banners: it inflates the item binding, routes the
 * banner view's close, action-button and banner clicks to the caller's callbacks with the bound
 * item's entity, renders the item's state, and reports the entity as shown when the view attaches.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.delegates

import com.yandex.bank.feature.banners.api.PromoBannerEntity
import qo.Banner
import qq.BankSdkItemPromoBannerLargeBinding
import uq.PromoBannerLargeItem
import com.yandex.bank.core.common.ui.delegates.AdapterDelegate
import com.yandex.bank.core.common.ui.delegates.adapterDelegateViewBinding

fun createPromoBannerLargeAdapterDelegate(
    onCloseClickListener: (PromoBannerEntity) -> Unit,
    onActionButtonClickListener: (PromoBannerEntity) -> Unit,
    onBannerClickListener: (PromoBannerEntity) -> Unit,
    onBannerShownListener: (PromoBannerEntity) -> Unit
): AdapterDelegate<List<Banner>> {
    // Item matching and the layout inflater use the DSL defaults
    return adapterDelegateViewBinding<PromoBannerLargeItem, Banner, BankSdkItemPromoBannerLargeBinding>(
        { inflater, parent ->
            BankSdkItemPromoBannerLargeBinding.inflate(inflater, parent, false)
        }
    ) {
        bind {
            // Listeners are reassigned on every bind, so a reused view reports the entity of the
            // item now bound rather than an earlier one.
            binding.promoBanner.onCloseClickListener = {
                onCloseClickListener.invoke(item.entity)
            }

            binding.promoBanner.onActionButtonClickListener = {
                onActionButtonClickListener.invoke(item.entity)
            }

            binding.promoBanner.onBannerClickListener = {
                onBannerClickListener.invoke(item.entity)
            }

            binding.promoBanner.render(item.state)
        }

        onViewAttachedToWindow {
            // This runs on attach rather than on bind, so it can fire again when the same view
            // reattaches without being rebound.
            onBannerShownListener.invoke(item.entity)
        }
    }
}

/*
 * Builds a list delegate for medium promo banners from four callbacks. It inflates the medium
 * banner layout as a PromoBannerMediumView and accepts only PromoBannerMediumItem entries. The
 * setup block routes close, action-button and whole-banner clicks to their callbacks, each with
 * the item's entity, and then renders the item's state. A separate block passes the entity to the
 * shown callback.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.delegates

import android.view.LayoutInflater
import bindings.PromoBannerMediumItemBinding
import com.yandex.bank.feature.banners.api.PromoBannerEntity
import com.yandex.bank.widgets.common.banners.PromoBannerMediumView
import items.Banner
import models.PromoBannerMediumItem
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.c_2
import com.yandex.bank.core.common.ui.delegates.a_2
import com.yandex.bank.core.common.ui.delegates.b_2

internal fun promoBannerMediumAdapterDelegateImpl(
    onCloseClickListener: (PromoBannerEntity?) -> Unit,
    onActionButtonClickListener: (PromoBannerEntity?) -> Unit,
    onBannerClickListener: (PromoBannerEntity?) -> Unit,
    onBannerShownListener: (PromoBannerEntity?) -> Unit,
): c_2<List<Banner>> =
    b_2<PromoBannerMediumItem, Banner, PromoBannerMediumItemBinding>(
        { inflater, parent ->
            // The layout's root view is the banner itself.
            val view = inflater.inflate(
                R.layout.bank_sdk_item_medium_banner,
                parent,
                false
            ) as PromoBannerMediumView
            PromoBannerMediumItemBinding(view, view)
        },
        { item, _, _ -> item is PromoBannerMediumItem },
        {
            W {
                // Each listener calls X() when the click happens instead of reading the entity
                // once during setup.
                u.b.setOnCloseClickListener {
                    onCloseClickListener(X().entity)
                }
                u.b.setOnActionButtonClickListener {
                    onActionButtonClickListener(X().entity)
                }
                u.b.setOnBannerClickListener {
                    onBannerClickListener(X().entity)
                }
                // The view is rendered only after all three listeners are attached.
                u.b.render(X().state)
            }
            a0 {
                onBannerShownListener(X().entity)
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )

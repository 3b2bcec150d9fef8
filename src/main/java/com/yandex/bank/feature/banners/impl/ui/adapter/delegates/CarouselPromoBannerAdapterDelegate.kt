/*
 * Builds two list adapter delegates for promo banners: a carousel item that holds a horizontal
 * RecyclerView with a page indicator, and the small banner items shown inside it. The carousel
 * delegate inflates its layout and checks that both child views exist. It then builds a nested
 * adapter from the small-banner delegate, so the same click, close and shown callbacks reach each
 * inner banner. Scroll position lives in the Bundle from savedStateBundleProvider, stored under
 * the item's stateKey, so restore and save must use the same key.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.delegates

import adapter.Banner
import adapter.FeedDelegates
import android.os.Bundle
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.e0_2
import com.yandex.bank.feature.banners.api.PromoBannerEntity
import com.yandex.bank.widgets.common.PageIndicatorItem
import com.yandex.bank.widgets.common.PageIndicatorView
import com.yandex.bank.widgets.common.banners.PromoBannerSmallView
import databinding.CarouselPromoBannersBinding
import databinding.PromoBannerSmallBinding
import j8.d_2
import model.CarouselPromoBannersItem
import model.PromoBannerSmallItem
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.c_2
import com.yandex.bank.core.common.ui.delegates.e
import com.yandex.bank.core.common.ui.delegates.b_2

/**
 * Returns a delegate that matches only CarouselPromoBannersItem entries of a Banner list and nests
 * promoSmallBannerItemAdapterDelegateImpl for the banners inside the carousel.
 */
internal fun carouselPromoBannerAdapterDelegateImpl(
    onClick: (PromoBannerEntity) -> Unit,
    onClose: (PromoBannerEntity) -> Unit,
    onShown: (PromoBannerEntity) -> Unit,
    savedStateBundleProvider: () -> Bundle,
): c_2<List<Banner>> {
    return b_2<CarouselPromoBannersItem, Banner, CarouselPromoBannersBinding>(
        inflate@{ inflater, parent ->
            val root = inflater.inflate(R.layout.bank_sdk_item_carousel_promo_banners, parent, false)
            // Holds the id that will be reported if a lookup fails, and is moved forward before
            // each lookup. For example, if itemIndicator is found but smallPromoBanners is not,
            // the message names smallPromoBanners.
            var missingId = R.id.itemIndicator
            val itemIndicator = d_2.w0(root, R.id.itemIndicator) as PageIndicatorView?
            if (itemIndicator != null) {
                missingId = R.id.smallPromoBanners
                val smallPromoBanners = d_2.w0(root, R.id.smallPromoBanners) as RecyclerView?
                if (smallPromoBanners != null) {
                    return@inflate CarouselPromoBannersBinding(
                        root as ConstraintLayout,
                        itemIndicator,
                        smallPromoBanners
                    )
                }
            }
            // Reached when either child view is absent, so a layout missing a required child fails
            // at inflation rather than later at binding.
            val resourceName = root.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        },
        { item, _, _ -> item is CarouselPromoBannersItem },
        {
            // The nested adapter uses an AsyncDifferConfig built on FeedDelegates.DIFF_CALLBACK,
            // so item list changes are diffed instead of fully redrawn.
            val bannersAdapter = e(
                AsyncDifferConfig.Builder(FeedDelegates.DIFF_CALLBACK)
                    .build(),
                promoSmallBannerItemAdapterDelegateImpl(onClick, onClose, onShown)
            )
            e0_2().a(u.smallPromoBanners)
            u.smallPromoBanners.adapter = bannersAdapter
            u.itemIndicator.attachToRecyclerView(u.smallPromoBanners)
            W {
                // Restores the carousel scroll position saved under the item's key.
                u.smallPromoBanners.layoutManager?.onRestoreInstanceState(
                    savedStateBundleProvider().getParcelable(X().stateKey)
                )
                bannersAdapter.R(X().items)

                // Creates one indicator item per banner, so three banners give three indicator
                // items.
                val indicatorState = PageIndicatorView.State(
                    X().items.map { PageIndicatorItem() }
                )
                u.itemIndicator.setState(indicatorState)
            }

            b0 {
                // Saves the carousel scroll position under the item's key.
                savedStateBundleProvider().apply {
                    // If the RecyclerView has no layout manager, null is stored under the key, and
                    // the later restore receives null.
                    putParcelable(
                        X().stateKey,
                        u.smallPromoBanners.layoutManager?.onSaveInstanceState()
                    )
                }
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
}

/**
 * Returns a delegate that matches only PromoBannerSmallItem entries and forwards the user's
 * actions on each banner to the given callbacks.
 */
internal fun promoSmallBannerItemAdapterDelegateImpl(
    onClick: (PromoBannerEntity) -> Unit,
    onClose: (PromoBannerEntity) -> Unit,
    onShown: (PromoBannerEntity) -> Unit,
): c_2<List<Banner>> {
    return b_2<PromoBannerSmallItem, Banner, PromoBannerSmallBinding>(
        { inflater, parent ->
            val root = inflater.inflate(R.layout.bank_sdk_item_carousel_promo_banner_small, parent, false)
                ?: throw NullPointerException("rootView")
            // The inflated layout's root must be a PromoBannerSmallView, otherwise this cast
            // throws.
            val bannerView = root as PromoBannerSmallView
            // The same view is passed twice, as the binding root and as the banner view.
            PromoBannerSmallBinding(bannerView, bannerView)
        },
        { item, _, _ -> item is PromoBannerSmallItem },
        {
            W {
                // The click and close lambdas read the banner each time they fire instead of
                // capturing it once here.
                u.banner.bind(
                    state = X().banner,
                    onClick = { onClick(X().banner) },
                    onCloseClick = { onClose(X().banner) }
                )
            }
            a0 {
                onShown(X().banner)
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
}

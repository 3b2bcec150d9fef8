/*
 * Builds the savings dashboard list by wiring one DelegatesAdapter with banner, promo,
 * account-cell, no-account-cell and div-widget delegates, and diffs item lists through a DiffUtil
 * callback. attachRecyclerView installs that adapter on a RecyclerView together with a
 * SavingsDecoration and a two-column grid. In that grid, account cells sit two per row and every
 * other item fills a whole row. Account cells get their background fetchers from a shared per-key
 * cache, so a cell rebound for the same id reuses the same fetcher. totalNotifications is handed
 * to the decoration as a property reference, so the decoration reads whatever value it holds at
 * the time.
 */
package com.yandex.bank.feature.savings.internal.screens.dashboard.delegates

import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.feature.banners.api.PromoBannerEntity
import com.yandex.bank.feature.savings.internal.entities.CellType
import com.yandex.bank.feature.savings.internal.entities.SavingProductType
import com.yandex.bank.feature.savings.internal.screens.common.SavingsAccountBackgroundFetcher
import com.yandex.bank.feature.savings.internal.views.BankSavingsCardView
import bindings.SavingsAccountCellBinding
import cells.SavingsCellData
import banners.BannerEvent
import banners.BannerItem
import banners.BannersFeature
import items.SavingsAccountItem
import items.SavingsValueItem
import entries.Banner
import ru.yandex.mobile.gasstations.R
import adapters.DelegatesAdapter
import decorations.SavingsDecoration
import holders.ViewBindingAdapterDelegate

internal class SavingsDashboardRecyclerHelper(
    bannersFeature: BannersFeature,
    onBannerItemClick: (BannerItem) -> Unit,
    onPromoBannerClick: (PromoBannerEntity) -> Unit,
    onPromoBannerShow: (PromoBannerEntity) -> Unit,
    onBannerEvent: (BannerEvent) -> Unit,
    bundleProvider: () -> Bundle,
    onCellClick: (SavingsCellData, CellType, SavingProductType) -> Unit,
    onDivAction: (String, String) -> Boolean,
) {

    /**
     * Keyed by the string passed to getCellBackgroundFetcher, which the account-cell delegate
     * passes as the item id. An entry is created on first request and kept for the life of this
     * helper.
     */
    private val cellBackgroundFetchers = mutableMapOf<String, SavingsAccountBackgroundFetcher>()

    /**
     * attachRecyclerView resets this to false.
     */
    var isLoaded = false
    /**
     * The decoration receives ::totalNotifications rather than the current number, so changing
     * this field later changes what the decoration reads.
     */
    var totalNotifications = 0

    /**
     * Uses AsyncDifferConfig, so diffs are computed off the main thread by default. The promo
     * delegates get empty onActionClick handlers, so action taps on them do nothing here.
     */
    private val adapter = DelegatesAdapter(
        AsyncDifferConfig.Builder(DiffCallback(bannersFeature)).build(),
        bannersFeature.createBannerEventDelegate(
            isVisibleState = onBannerEvent,
            onItemClick = onBannerItemClick
        ),
        bannersFeature.createBundledPromoDelegate(
            bundleProvider = bundleProvider,
            onItemClick = onBannerItemClick,
            onVisibleState = onPromoBannerShow,
            onActionClick = {}
        ),
        bannersFeature.createPromoDelegate(
            onItemClick = onBannerItemClick,
            onVisibleState = onPromoBannerShow,
            onActionClick = {}
        ),
        bannersFeature.createClosablePromoDelegate(
            onItemClick = onBannerItemClick,
            onCloseClick = onPromoBannerClick,
            onVisibleState = onPromoBannerShow,
            onActionClick = {}
        ),
        bannersFeature.createOtherClosablePromoDelegate(
            onItemClick = onBannerItemClick,
            onCloseClick = onPromoBannerClick,
            onVisibleState = onPromoBannerShow,
            onActionClick = {}
        ),
        savingsNoAccountCellDelegate(onCellClick),
        ViewBindingAdapterDelegate<_, SavingsAccountItem, SavingsAccountCellBinding>(
            inflate = { inflater, parent ->
                val view = inflater.inflate(
                    R.layout.bank_sdk_savings_dashboard_account_cell_item,
                    parent,
                    false
                ) as BankSavingsCardView
                SavingsAccountCellBinding(view, view)
            },
            compatibleWith = { item: Banner, _: List<Banner>, _: Int -> item is SavingsAccountItem },
            onBind = {
                bind {
                    binding.card.setClickListener(onCellClick)
                    with(item) {
                        val state = viewState(binding.root.context)
                        // The fetcher is looked up by item id, so two rebinds of one account share
                        // one fetcher instance.
                        binding.card.setBackgroundFetcher(getCellBackgroundFetcher(id))
                        binding.card.setState(state)
                    }
                }
            },
            layoutInflater = { parent -> LayoutInflater.from(parent.context) }
        ),
        createSavingsDivWidgetDelegate(onDivAction, {}),
    )

    fun attachRecyclerView(recyclerView: RecyclerView) {
        isLoaded = false
        val context = recyclerView.context
        recyclerView.adapter = adapter
        // The decoration gets the adapter itself, along with a reference to totalNotifications.
        recyclerView.addItemDecoration(SavingsDecoration(context, adapter, ::totalNotifications))
        recyclerView.layoutManager = GridLayoutManager(context, 2).apply {
            // Account cells take one of the two columns, everything else spans the full row
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // For example, with items [banner, account, account], position 0 takes span 2
                    // and positions 1 and 2 take span 1 each, sharing the second row.
                    return if (adapter.items[position] is SavingsAccountItem) {
                        1
                    } else {
                        2
                    }
                }
            }
        }
    }

    fun getCellBackgroundFetcher(url: String) =
        cellBackgroundFetchers.getOrPut(url) { SavingsAccountBackgroundFetcher() }

    private class DiffCallback(
        private val bannersFeature: BannersFeature
    ) : DiffUtil.ItemCallback<Banner>() {

        override fun areItemsTheSame(oldItem: Banner, newItem: Banner): Boolean {
            // SavingsValueItem identity is full equality, so any changed field makes DiffUtil
            // treat it as a removal plus an insertion rather than an update.
            return if (oldItem is SavingsValueItem && newItem is SavingsValueItem) {
                oldItem == newItem
            } else {
                // Every other item is matched by id, then areContentsTheSame decides whether it
                // must rebind.
                oldItem.id == newItem.id
            }
        }

        override fun areContentsTheSame(oldItem: Banner, newItem: Banner) = oldItem == newItem

        override fun getChangePayload(oldItem: Banner, newItem: Banner): Any? {
            // A payload is produced only when bannersFeature supports both items. Returning null
            // makes RecyclerView do a full rebind of the changed item.
            return if (bannersFeature.isPayloadSupported(oldItem) && bannersFeature.isPayloadSupported(newItem)) {
                bannersFeature.getChangePayload(oldItem, newItem)
            } else {
                null
            }
        }
    }
}

/*
 * Binds a home-screen item holding tiles and an optional promo into one list row: the tiles feed a
 * nested adapter shown in a RecyclerTilesView, and the promo fills the texts and a loyalty card
 * stack. Click handlers are attached once in init, while bind only refreshes content and
 * visibility, so a reused holder keeps its listeners. Every view access goes through findView,
 * which caches lookups by id.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import metrics.Dimens
import clicks.throttleFirstClick as doWithDeFasedClickListener
import ru.elranor.android.sdk.navigator.models.data.Tile
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TileViewHolder
import ru.elranor.android.sdk.navigator.view.views.taxi.home.ui.TaxiHomeLoyaltyStackView
import ru.elranor.android.sdk.navigator.view.views.tiles.RecyclerTilesView
import ru.elranor.recycler.SpacingItemDecoration
import ru.elranor.ui.ListItemComponent
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import homeitems.WidgetsItem as PromoItem
import items.TileItem
import recycler.AddressListAdapter
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

class TaximeterHomePromoViewHolder(
    view: View,
    layoutInflater: LayoutInflater,
    private val onWidgetClick: (Tile) -> Unit,
    onDiscountsClick: () -> Unit
) : BaseViewHolder<PromoItem>(view) {

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * The nested adapter is built once per holder with a single factory entry. Its tile callback
     * ignores the first argument and forwards only the tile to onWidgetClick.
     */
    private val adapter: AddressListAdapter = AddressListAdapter(
        mapOf(
            30 to TileViewHolder.DefaultTileHolderFactory(layoutInflater) { _, tile ->
                this.onWidgetClick(tile)
            }
        )
    )

    init {
        findView<RecyclerTilesView>(R.id.widgetRv).adapter = adapter
        findView<RecyclerTilesView>(R.id.widgetRv).addItemDecoration(
            SpacingItemDecoration.create((5 * Dimens.density).toInt())
        )

        // The add-loyalty view, the discounts list item and the stack's add-card callback all
        // route to the same onDiscountsClick.
        findView<View>(R.id.addLoyaltyView).doWithDeFasedClickListener {
            onDiscountsClick.invoke()
        }

        findView<ListItemComponent>(R.id.discountsListItem).doWithDeFasedClickListener {
            onDiscountsClick.invoke()
        }

        findView<TaxiHomeLoyaltyStackView>(R.id.loyaltyStackView).onAddLoyaltyCardClick = {
            onDiscountsClick()
        }

    }

    override fun bind(model: PromoItem) {
        // Each tile is wrapped in a TileItem, and an empty tile list hides the nested list on the
        // next line.
        adapter.setItems(model.tiles.map { TileItem(it) })
        findView<RecyclerTilesView>(R.id.widgetRv).setVisible(model.tiles.isNotEmpty())

        model.promo?.let { promo ->
            findView<TextView>(R.id.titleTv).text = promo.title
            findView<TextView>(R.id.subtitleTv).text = promo.subtitle
            findView<TextView>(R.id.loyaltyHintTv).text = promo.subtitle

            val cards = promo.cards.orEmpty()
            // A null card list becomes empty and a null availableCount becomes 0 before the stack
            // is filled.
            findView<TaxiHomeLoyaltyStackView>(R.id.loyaltyStackView).fillCards(
                cards,
                promo.availableCount ?: 0
            )
            // With no cards, loyaltyPromoBlock is shown and the subtitle and stack are hidden.
            // With cards, the block is hidden, the stack is shown, and the subtitle shows only if
            // it is not blank.
            findView<LinearLayout>(R.id.loyaltyPromoBlock).setVisible(cards.isEmpty())
            findView<TextView>(R.id.subtitleTv).setVisible(
                promo.subtitle.isNullOrBlank().not() && cards.isNotEmpty(),
            )
            findView<TaxiHomeLoyaltyStackView>(R.id.loyaltyStackView).setVisible(
                cards.isNotEmpty()
            )
        }

        // When promo is null, the text and stack views stay as an earlier bind left them, and only
        // promoBlock's visibility changes.
        findView<LinearLayout>(R.id.promoBlock).setVisible(model.promo != null)
    }

    // Looks views up in the item layout once and caches the ones found.
    fun <T : View> findView(id: Int): T {
        // Only lookups that find a view are stored, so an id missing from the layout is searched
        // again on every call.
        val view = viewCache[id] ?: containerView?.findViewById<View>(id)?.also { viewCache[id] = it }
        return view as T
    }

    class PromoViewHolderFactory(
        layoutInflater: LayoutInflater,
        private val onWidgetClick: (Tile) -> Unit,
        private val onDiscountsClick: () -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            return TaximeterHomePromoViewHolder(
                view = layoutInflater.inflate(
                    R.layout.tanker_item_taxi_home_promo,
                    parent,
                    false
                ),
                layoutInflater = layoutInflater,
                onWidgetClick = onWidgetClick,
                onDiscountsClick = onDiscountsClick
            )
        }
    }

}

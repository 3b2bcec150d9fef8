/*
 * Builds recycler holders for tiles and binds a tile to the holder's view. The two factories
 * differ only in the view they create, a DefaultTileView or a MenuWidgetView, and both pass the
 * same click callback through. Each holder keeps the last bound Tile, and its click listener
 * reports that tile together with the clicked view. A click before the first bind does nothing,
 * and only views that implement TileBinder get their display updated.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import items.TileItem
import ru.elranor.android.sdk.navigator.models.data.Tile
import ru.elranor.android.sdk.navigator.view.views.menu.ui.MenuWidgetView
import tilebinding.TileBinder
import tileview.DefaultTileView

internal class TileViewHolder(
    view: View,
    onItemClick: (View, Tile) -> Unit
) : ListItemViewHolder<ListItem>(view) {

    /**
     * Creates the tile view in code from the parent's context; the inflater is passed to the base
     * factory and is not used here.
     */
    class DefaultTileHolderFactory(
        layoutInflater: LayoutInflater,
        private val onItemClick: (View, Tile) -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> = TileViewHolder(
            DefaultTileView(parent.context), onItemClick
        )
    }

    /**
     * Gives the MenuWidgetView the advert callback, which may be null, before the holder wraps it.
     */
    class MenuWidgetHolderFactory(
        layoutInflater: LayoutInflater,
        private val onItemClick: (View, Tile) -> Unit,
        private val onAdvertClick: ((Tile) -> Unit)?,
    ) : ViewHolderFactory(layoutInflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> = TileViewHolder(
            MenuWidgetView(
                context = parent.context
            ).apply {
                setOnAdvertClick(onAdvertClick)
            }, onItemClick
        )
    }

    /**
     * Null until bind runs, which is what makes early clicks a no-op.
     */
    private var tile: Tile? = null

    /**
     * Set once per holder, so a recycled holder reports whichever tile was bound most recently.
     */
    init {
        itemView.setOnClickListener { clickedView ->
            tile?.let {
                onItemClick(clickedView, it)
            }
        }
    }

    override fun bind(item: ListItem) {
        // Any item other than a TileItem throws ClassCastException here.
        item as TileItem
        this.tile = item.tile
        // A view that is not a TileBinder keeps its old content, while the stored tile still
        // changes.
        val tileBinder = itemView as? TileBinder
        tileBinder?.bind(item.tile)
    }
}

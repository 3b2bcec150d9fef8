/*
 * Shows a fixed row whose only behavior is running a no-argument callback on click. The factory
 * inflates the layout and passes the callback in. The holder wires it to the whole item view once,
 * at construction.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.setClickAction as setClickListener
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.ListItemViewHolderModel
import ru.yandex.mobile.gasstations.R

internal class TaximeterHistoryAllListItemViewHolder(
    itemView: View,
    onItemClick: () -> Unit,
) : BaseViewHolder<ListItemViewHolderModel>(itemView) {

    init {
        itemView.setClickListener(TaximeterHistoryAllClickListener(onItemClick))
    }

    /**
     * Nothing on the row depends on the model, so binding leaves it unchanged.
     */
    override fun bind(model: ListItemViewHolderModel) = Unit

    class Factory(
        inflater: LayoutInflater,
        private val onItemClick: () -> Unit,
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            // attachToRoot is false, so parent only supplies layout params and the row is not
            // added to it here.
            val itemView = layoutInflater.inflate(R.layout.tanker_item_taximeter_history_all, parent, false)
            return TaximeterHistoryAllListItemViewHolder(
                itemView = itemView,
                onItemClick = onItemClick,
            )
        }
    }
}

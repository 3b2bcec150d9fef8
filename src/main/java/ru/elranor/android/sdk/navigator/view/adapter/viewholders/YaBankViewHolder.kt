/*
 * Shows the bank entry from model.yandexBank with an open button, reusing the tanker_item_wallet
 * layout of the payment rows. bind loads the icon from its iconUrl, sets its title and
 * subscription, shows the open button and hides the remove button and check image that the shared
 * layout contains. The open button calls onAddClick, which carries no item data, so the holder
 * keeps no model state.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import clicks.onClick
import images.load
import items.YaBankItem
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R

internal class YaBankViewHolder(
    view: View,
    onAddClick: () -> Unit
) : ListItemViewHolder<YaBankItem>(view) {

    init {
        itemView.findViewById<TextView>(R.id.tankerYaBankOpenBtn).onClick { onAddClick() }
    }

    override fun bind(model: YaBankItem) {

        load(itemView.findViewById<ImageView>(R.id.card_type), model.yandexBank.iconUrl)

        itemView.findViewById<TextView>(R.id.card_pan).text = model.yandexBank.title

        itemView.findViewById<TextView>(R.id.subscription).text = model.yandexBank.subscription

        // Visibility is set on every bind rather than relying on the defaults of the shared
        // layout.
        itemView.findViewById<TextView>(R.id.tankerYaBankOpenBtn).show()

        itemView.findViewById<ImageButton>(R.id.removeButton).hide()

        itemView.findViewById<ImageView>(R.id.selectedImage).hide()
    }

    class Factory(
        inflater: LayoutInflater,
        private val onAddClick: () -> Unit
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return YaBankViewHolder(
                layoutInflater.inflate(R.layout.tanker_item_wallet, parent, false),
                onAddClick
            )
        }
    }

}

/*
 * Shows a chosen refueller with a title, a subtitle, a round avatar and a remove icon. The nested
 * factory inflates the row layout and passes it the remove callback. The constructor wires the
 * icon to that callback, and each bind fills the views from a SelectedRefuellerItem.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.onClick
import com.bumptech.glide.Glide
import items.SelectedRefuellerItem
import kotlinx.android.synthetic.main.tanker_item_selected_refueller_view.*
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R

internal class SelectedRefuellerViewHolder(
    view: View,
    onRemoveClick : () -> Unit
) : ListItemViewHolder<SelectedRefuellerItem>(view) {

    class SelectedRefuellerFactory(
        inflater: LayoutInflater,
        private val onRemoveClick : () -> Unit
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return SelectedRefuellerViewHolder(
                view = layoutInflater.inflate(R.layout.tanker_item_selected_refueller_view, parent, false),
                onRemoveClick = onRemoveClick
            )
        }
    }

    init {
        tankerRemoveIv.onClick {
            // The callback takes no argument, so the row passes on no identity of its own when
            // removal is requested.
            onRemoveClick()
        }
    }

    override fun bind(model: SelectedRefuellerItem) {
        titleTv.text = model.title
        subtitleTv.text = model.subtitle
        // Glide shows the placeholder until the avatar URL loads, then circle-crops the image into
        // avatarIv.
        Glide.with(avatarIv)
            .load(model.avatarUrl)
            .placeholder(R.drawable.tanker_ic_tanker_placeholder)
            .circleCrop()
            .into(avatarIv)
        // The remove icon's visibility follows !isFixed, so a fixed refueller's row offers no
        // remove action.
        tankerRemoveIv.setVisible(!model.isFixed)
    }
}

/*
 * A list row whose only job is to forward a tap. The factory inflates the tips-recipient layout
 * and puts a rounded separator background behind its avatar image. It then wraps the view in a
 * holder whose click calls the supplied callback with no arguments. Binding sets nothing, so every
 * row of this type looks the same.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import clicks.onClick as setOnClick
import items.AddRefuellerItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.yandex.mobile.gasstations.R

internal class AddRefuellerViewHolder(
    view: View,
    onItemClick: () -> Unit,
) : BaseViewHolder<AddRefuellerItem>(view) {

    init {
        // The listener is set once per holder, not on each bind, because the callback takes no
        // item data.
        view.setOnClick { onItemClick() }
    }

    override fun bind(model: AddRefuellerItem) {
        // The item carries nothing to show
    }

    class AddRefuellerFactory(
        layoutInflater: LayoutInflater,
        private val onItemClick: () -> Unit,
    ) : ViewHolderFactory(layoutInflater) {

        private val backgroundRes = R.drawable.tanker_bg_separator_rounded

        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            val view = layoutInflater.inflate(R.layout.tanker_item_tips_recipient, parent, false)
            view.findViewById<AppCompatImageView>(R.id.avatarIv).setBackgroundResource(backgroundRes)
            return AddRefuellerViewHolder(view, onItemClick)
        }
    }
}

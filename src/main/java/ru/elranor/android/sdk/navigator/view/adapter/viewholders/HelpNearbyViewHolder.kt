/*
 * Wraps a charity view in a list row. The factory builds the view through the supplied function
 * instead of inflating a layout, and it sets the given background when there is one. The holder
 * binds the help entry into that view and forwards taps with the last bound entry.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.onClick as setOnClick
import items.HelpNearbyItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.models.data.HelpNearby
import ru.elranor.android.sdk.navigator.view.views.charity.ui.CharityComponentView

class HelpNearbyViewHolder(
        view: View,
        onItemClick: (HelpNearby) -> Unit,
) : BaseViewHolder<HelpNearbyItem>(view) {

    private var help: HelpNearby? = null
    init {
        view.setOnClick {
            help?.let(onItemClick)
        }
    }

    override fun bind(model: HelpNearbyItem) {
        help = model.help
        (itemView as CharityComponentView).bind(model.help)
    }

    class HelpNearbyFactory(
            inflater: LayoutInflater,
            private val charityViewFactory: () -> CharityComponentView,
            private val background: Drawable?,
            private val onItemClick: (HelpNearby) -> Unit,
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            return charityViewFactory().also { view ->
                background?.let { view.background = it }
            }.let {
                HelpNearbyViewHolder(it, onItemClick)
            }
        }
    }
}

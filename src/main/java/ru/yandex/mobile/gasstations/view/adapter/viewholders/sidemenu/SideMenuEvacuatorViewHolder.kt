/*
 * Renders the evacuator entry of the side menu. The row has a fixed title and a badge icon whose
 * visibility follows the bound item. A tap calls a callback that takes no arguments.
 */
package ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import clicks.onClick
import ru.elranor.ui.uimode.TankerTextView
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import menuitems.MenuEvacuator as SideMenuEvacuator
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

internal class SideMenuEvacuatorViewHolder(
    view: View,
    onItemClick: () -> Unit
) : BaseViewHolder<ListItem>(view) {

    init {
        view.onClick {
            onItemClick.invoke()
        }
        // The title is set once, when the holder is created, because it does not depend on the
        // bound item.
        view.findViewById<TankerTextView>(R.id.titleTv).text = context.getString(R.string.gas_evacuator)
    }

    override fun bind(model: ListItem) {
     // The cast is there only to reach the badge flag. Any other ListItem type throws at this
     // point.
     model as SideMenuEvacuator
        itemView.findViewById<ImageView>(R.id.badgeIv).showIf(model.badge)
    }

    class Factory(
        inflater: LayoutInflater,
        val onItemClick: () -> Unit
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            return SideMenuEvacuatorViewHolder(
                layoutInflater.inflate(R.layout.item_badged_view_side_menu, parent, false), onItemClick
            )
        }
    }
}

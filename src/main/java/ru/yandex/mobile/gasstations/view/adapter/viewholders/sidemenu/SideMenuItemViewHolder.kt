/*
 * Shows a plain text side menu entry and reports taps with the entry that is currently bound. A
 * recycled row therefore reports its latest item.
 */
package ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import clicks.onClick
import ru.yandex.mobile.gasstations.R
import menuitems.MenuEntry as SideMenuItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

internal class SideMenuItemViewHolder(
    view: View,
    onItemClick: (SideMenuItem) -> Unit
) : BaseViewHolder<ListItem>(view) {

    init {
        view.onClick {
            // Does nothing until bind has set item.
            item?.let(onItemClick)
        }
    }

    /**
     * Replaced on every bind. The click handler reads this field.
     */
    var item: SideMenuItem? = null

    override fun bind(model: ListItem) {
        model as SideMenuItem
        item = model
        (itemView as TextView).text = model.text
    }

    class Factory(
        layoutInflater: LayoutInflater,
        val onItemClick: (SideMenuItem) -> Unit
    ) : ViewHolderFactory(layoutInflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            SideMenuItemViewHolder(
                layoutInflater.inflate(R.layout.item_view_side_menu, parent, false),
                onItemClick
            )
    }
}

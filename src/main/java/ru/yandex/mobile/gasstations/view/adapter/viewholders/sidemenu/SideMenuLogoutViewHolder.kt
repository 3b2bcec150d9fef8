/*
 * Shows the side menu logout row and passes a tap to a callback that takes no arguments. The row
 * keeps nothing from the bound item.
 */
package ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.onClick
import ru.yandex.mobile.gasstations.R
import menuitems.MenuLogout as SideMenuLogout
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

internal class SideMenuLogoutViewHolder(
    view: View,
    onItemClick: () -> Unit,
) : BaseViewHolder<ListItem>(view) {

    init {
        view.onClick {
            // Fires whether or not the holder has been bound, because the callback does not take
            // the item.
            onItemClick()
        }
    }

    override fun bind(model: ListItem) {
        // This is only a type check: a wrong ListItem throws, and the layout stays as it was
        // inflated.
        model as SideMenuLogout
    }

    class Factory(
        layoutInflater: LayoutInflater,
        val onItemClick: () -> Unit,
    ) : ViewHolderFactory(layoutInflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            SideMenuLogoutViewHolder(
                layoutInflater.inflate(R.layout.item_view_side_menu_logout, parent, false),
                onItemClick
            )
    }
}

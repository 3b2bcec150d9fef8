/*
 * Shows the night mode switch in the side menu and reports user toggles as a Boolean. The init
 * block wires up both the switch and the container around it. Bind pushes the item's state into
 * the switch while the binding flag is raised, so that change is not reported back as a user
 * action.
 */
package ru.yandex.mobile.gasstations.view.adapter.viewholders.sidemenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import clicks.onClick
import ru.elranor.ui.uimode.TankerUiSwitchView
import ru.yandex.mobile.gasstations.R
import menuitems.MenuNightMode as SideMenuNightMode
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory

internal class SideMenuNightModeViewHolder(
    view: View,
    onItemSwitched: (Boolean) -> Unit
) : BaseViewHolder<ListItem>(view) {

    companion object {
        const val viewType = 0
    }

    /** True while bind() sets the switch: the item's state, not the user's choice, so it is not reported. */
    private var binding = false

    init {
        view.findViewById<TankerUiSwitchView>(R.id.dayModeSwitch)
            .setOnCheckedChangeListener { _, isChecked -> if (!binding) onItemSwitched(isChecked) }
        // Tapping anywhere on the row toggles the switch
        view.findViewById<LinearLayout>(R.id.switchContainer).onClick {
            // This goes through the switch's own click, so the checked change listener above
            // reports the new value.
            view.findViewById<TankerUiSwitchView>(R.id.dayModeSwitch).performClick()
        }
    }

    override fun bind(model: ListItem) {
        // Must be set before isChecked and cleared after it. Reversing this order would report the
        // bound state as a user toggle.
        binding = true
        itemView.findViewById<TankerUiSwitchView>(R.id.dayModeSwitch).isChecked =
            (model as SideMenuNightMode).isNightEnabled
        binding = false
    }

    class Factory(
        layoutInflater: LayoutInflater,
        val onItemSwitched: (Boolean) -> Unit
    ) : ViewHolderFactory(layoutInflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> =
            SideMenuNightModeViewHolder(layoutInflater.inflate(
                R.layout.item_view_side_menu_night_mode_switch, parent, false
            ), onItemSwitched)
    }
}

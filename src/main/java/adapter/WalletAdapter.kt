package adapter

import recycler.AddressListAdapter
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import selection.Selectable

/** The wallet's list: its payment rows take their edit look (Selectable) while [active]. */
class WalletAdapter(map: Map<Int, ViewHolderFactory>) : AddressListAdapter(map) {

    var active: Boolean = false

    override fun onBindViewHolder(holder: BaseViewHolder<ListItem>, position: Int) {
        (holder as? Selectable)?.setSelectedState(active)
        super.onBindViewHolder(holder, position)
    }
}

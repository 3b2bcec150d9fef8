package adapters

import recycler.AddressListAdapter
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import removal.RemoveModeAware

/** A list of several row kinds whose rows offer their removal (RemoveModeAware) while [isEditMode]. */
class MultiTypeAdapter(map: Map<Int, ViewHolderFactory>) : AddressListAdapter(map) {

    var isEditMode: Boolean = false

    override fun onBindViewHolder(holder: BaseViewHolder<ListItem>, position: Int) {
        (holder as? RemoveModeAware)?.setRemoveMode(isEditMode)
        super.onBindViewHolder(holder, position)
    }
}

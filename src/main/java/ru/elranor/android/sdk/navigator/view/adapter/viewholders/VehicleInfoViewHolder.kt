/*
 * Shows a corporate vehicle as a list row, with the licence plate as the title and the model as
 * the additional text. The factory inflates the row without attaching it. The holder keeps the
 * bound item, and its click listener passes that item's vehicle to the callback. Clicks before any
 * bind are ignored. The row component is found once and reused from the id cache.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.onClick as setClickListener
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import listitems.VehicleInfoItem
import ru.elranor.android.sdk.navigator.models.data.CorpVehiclesInfo
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R

internal class VehicleInfoViewHolder(
    view: View,
    private val onVehicleClick: (CorpVehiclesInfo.Vehicle) -> Unit
) :
    ListItemViewHolder<ListItem>(view) {

    /**
     * Holds the whole item, and the click listener unwraps the vehicle from it.
     */
    private var vehicle: VehicleInfoItem? = null
    private val viewCache = mutableMapOf<Int, View>()

    class VehicleInfoFactory(
        layoutInflater: LayoutInflater,
        private val onVehicleClick: (CorpVehiclesInfo.Vehicle) -> Unit
    ) : ViewHolderFactory(layoutInflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> = VehicleInfoViewHolder(
            layoutInflater.inflate(
                R.layout.tanker_item_vehicle_info,
                parent,
                false
            ),
            onVehicleClick
        )
    }

    init {
        // Reads the latest bound item at click time, so recycled holders report the current
        // vehicle.
        view.setClickListener {
            vehicle
                ?.vehicle
                ?.let { onVehicleClick.invoke(it) }
        }
    }

    override fun bind(item: ListItem) {
        item as VehicleInfoItem

        this.vehicle = item

    // Both calls go through the cache, so only the first lookup searches the view tree. A missing
    // id throws on the !! assertion.
    getCachedView<ListItemComponent>(R.id.vehicleInfoListItem)!!.setTitle(item.vehicle.licensePlate)
    getCachedView<ListItemComponent>(R.id.vehicleInfoListItem)!!.setAdditionalText(item.vehicle.model)
    }

    // Looks the view up in the container once and keeps it by id.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> getCachedView(id: Int): T? =
        (viewCache[id] ?: containerView?.findViewById<View>(id)?.also { viewCache[id] = it }) as T?
}

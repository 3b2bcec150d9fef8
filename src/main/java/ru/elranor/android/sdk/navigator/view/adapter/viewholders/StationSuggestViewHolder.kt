/*
 * Shows one station suggestion with its name, an optional subtitle and an icon chosen by object
 * type. The nested factory inflates the layout and passes it the formatter and the click callback.
 * Each bind stores the StationPoint, and the click handler set up in the constructor hands on
 * whatever is stored.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.onClick
import items.StationSuggestItem
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.tanker_item_station_suggets.*
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory
import resources.ContextResources
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import ru.elranor.android.sdk.navigator.utils.DistanceFormatter

internal class StationSuggestViewHolder(
    view: View,
    onStationClick: (StationPoint) -> Unit,
    private val distanceFormatter: DistanceFormatter,
) : ListItemViewHolder<StationSuggestItem>(view) {

    class StationSuggestFactory(
        inflater: LayoutInflater,
        private val distanceFormatter: DistanceFormatter,
        private val onStationClick: (StationPoint) -> Unit
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<out ListItem> {
            return StationSuggestViewHolder(
                view = layoutInflater.inflate(R.layout.tanker_item_station_suggets, parent, false),
                onStationClick = onStationClick,
                distanceFormatter = distanceFormatter
            )
        }
    }

    private var station: StationPoint? = null

    init {
        itemView.onClick {
            // Clicks before the first bind find no station and do nothing.
            station?.let(onStationClick::invoke)
        }
    }

    override fun bind(model: StationSuggestItem) {
        station = model.station
        tankerTitleTv.text = model.station.name
        val stringBuilder = StringBuilder()
        // The direction is added only when it is present and not blank.
        station?.directionTravel?.takeIf { it.isNotBlank() }?.let(stringBuilder::append)
        // With a null distance, the subtitle holds only the direction, if there is one.
        model.distance?.let { distance ->
            // Divided by 1000 and kept to two decimals
            val dist = (distance / 10).roundToInt() / 100.0
            // Worked case: a distance of 1234.0 becomes 123.4, rounds to 123, and divides to 1.23,
            // which the formatter then turns into text.
            val dists = distanceFormatter.format(dist)
            // The comma goes in only when a direction came first. So direction "North" with 1234.0
            // gives "North, " plus the formatted 1.23, and a distance alone gives just the
            // formatted value.
            if (stringBuilder.isNotEmpty()) stringBuilder.append(", ")
            stringBuilder.append(dists)
        }
        val subtitle = stringBuilder.toString()
        tankerSubtitleTv.text = subtitle
        // When there is no direction and no distance, the subtitle is empty and the view's
        // visibility is set to false.
        tankerSubtitleTv.setVisible(subtitle.isNotBlank())
        tankerStationIv.setImageDrawable(
            when (station?.objectType) {
                ObjectType.IceFree.rawValue -> {
                    ContextResources.getDrawable(context, R.drawable.tanker_ic_ice_free)
                }
                ObjectType.CarWash.rawValue -> {
                    ContextResources.getDrawable(context, R.drawable.tanker_ic_wash)
                }
                ObjectType.GasStation.rawValue -> {
                    ContextResources.getDrawable(context, R.drawable.tanker_ic_gas)
                }
                ObjectType.ElectricPromotion.rawValue, ObjectType.ElectroStation.rawValue -> {
                    ContextResources.getDrawable(context, R.drawable.tanker_ic_electric)
                }
                ObjectType.Store.rawValue -> {
                    ContextResources.getDrawable(context, R.drawable.tanker_ic_station_store)
                }
                else -> {
                    ContextResources.getDrawable(context, R.drawable.tanker_ic_fuel_station)
                }
            }
        )
    }
}

/*
 * Shows a list of stations for the user to pick from, with the stations and the fromStation flag
 * read lazily from the view's arguments. bindState creates the StationClusterViewModel once, and
 * this has to happen before the view is attached or a row is tapped, since both use viewModel. On
 * attach the view collects the view model's stationsFlow into the adapter. A tapped row goes to
 * the host app when it is a store the analytics tracker accepts; otherwise it is reported and then
 * opened as a station screen or sent back as a result, depending on fromStation.
 */
package ru.elranor.android.sdk.navigator.view.views.station.cluster

import recycler.AddressListAdapter
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.coroutineScope
import contextutils.getDrawableCompat
import java.io.Serializable
import kotlinx.android.synthetic.main.tanker_view_cluster.view.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.Constants.Event
import ru.elranor.android.sdk.navigator.Constants.StationClusterEventParams
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.StationSuggestViewHolder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.recycler.DividerItemDecoration as DividerDecoration
import ru.elranor.utils.extensions.getString
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.StationScreen
import screens.ViewState as ScreenState
import ru.elranor.android.sdk.navigator.utils.DistanceFormatter
import viewholders.ClusterHeaderViewHolder

internal class StationClusterView(context: Context) : BaseView(context) {

    private val stationsLazy = lazy {
        // The arguments and the stored value are both force-unwrapped, so a missing stations entry
        // fails here on first access; the cast to the list type is unchecked.
        val args = arguments!!
        // The typed getSerializable overload is only available from API 33
        val serializable = if (Build.VERSION.SDK_INT >= 33) {
            args.getSerializable(KEY_STATIONS, Serializable::class.java)
        } else {
            @Suppress("DEPRECATION")
            args.getSerializable(KEY_STATIONS)
        }
        serializable!! as List<StationPoint>
    }
    private val stations: List<StationPoint> by stationsLazy

    private val fromStationLazy = lazy { arguments!!.getBoolean(KEY_FROM_STATION) }
    private val fromStation: Boolean by fromStationLazy

    private val inflaterLazy = lazy { LayoutInflater.from(context) }
    private val inflater: LayoutInflater by inflaterLazy

    private lateinit var viewModel: StationClusterViewModel

    /**
     * Built during construction, which resolves the lazy inflater at that point; the tap handler
     * reaches viewModel only when a row is clicked.
     */
    private val adapter = AddressListAdapter(
        linkedMapOf(
            56 to StationSuggestViewHolder.StationSuggestFactory(inflater, DistanceFormatter(this.context)) { station ->
                viewModel.apply {
                    // Stores go to the host app if it listens for them
                    val storeId = station.id?.takeIf {
                        it.isNotBlank() && station.objectType == ObjectType.Store.rawValue
                    }
                    // handedOver is true only for a non-blank store id when a tracker exists and
                    // its onStoreSelected returns non-null; with no tracker, or a null result, the
                    // tap falls through to the station path below.
                    val handedOver = storeId != null && sdk.analyticsTracker?.onStoreSelected(storeId) != null
                    if (!handedOver) {
                        // A null or blank id is ignored entirely: nothing is reported and there is
                        // no navigation.
                        station.id?.takeIf { it.isNotBlank() }?.let { id ->
                            analytics.reportEvent(
                                Event.StationsClusterScreen, mapOf(
                                    "StationClick" to mapOf(
                                        id to (if (fromStation) {
                                            StationClusterEventParams.FromStation
                                        } else {
                                            StationClusterEventParams.FromOrder
                                        }).name
                                    )
                                )
                            )
                            // From a station screen the pick opens that station; otherwise the id
                            // goes back to the caller under RESULT_STATION_SELECTED.
                            if (fromStation) {
                                router.navigateTo(StationScreen(id))
                            } else {
                                router.sendResult(
                                    "RESULT_STATION_SELECTED",
                                    id
                                )
                            }
                        }
                    }
                }
            },
            20 to ClusterHeaderViewHolder.Factory(inflater)
        )
    )

    init {
        id = R.id.tanker_station_cluster

        inflater.inflate(R.layout.tanker_view_cluster, this, true)

        tankerRv.adapter = adapter
        tankerRv.addItemDecoration(
            DividerDecoration(
                context.getDrawableCompat(R.drawable.tanker_divider_vertical_8)
            )
        )
        tankerRv.itemAnimator = null

        tankerHeaderView.setTitle(getString(R.string.tanker_specify_where_you_are))
        tankerHeaderView.setSubtitle(getString(R.string.tanker_choose_from_the_list))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Launched on every attach and relies on bindState having already created viewModel.
        lifecycle.coroutineScope.launch {
            viewModel.stationsFlow.collect {
                adapter.submitList(it)
            }
        }

        tankerRv.isNestedScrollingEnabled = fromStation
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Nested scrolling stays on only while the view is visible and was opened from a station,
        // e.g. a hidden view opened from a station has it off.
        tankerRv.isNestedScrollingEnabled = visibility == VISIBLE && fromStation
    }

    override fun bindState(state: ScreenState) {
        // The guard keeps the first view model across repeated bindings, so the Show event and the
        // distance sort run once per view.
        if (!::viewModel.isInitialized) {
            viewModel = StationClusterViewModel(
                stations = stations,
                router = router!!,
                fromStation = fromStation
            )
        }
    }

    override fun getViewModel(): BaseViewModel = viewModel

    companion object {
        const val KEY_STATIONS = "KEY_STATIONS"
        const val KEY_FROM_STATION = "KEY_FROM_STATION"
    }
}

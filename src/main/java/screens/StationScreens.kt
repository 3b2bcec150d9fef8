package screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.models.data.Station
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.view.views.feedback.FeedbackActivity
import ru.elranor.android.sdk.navigator.view.views.station.cluster.StationClusterView
import ru.elranor.android.sdk.navigator.view.views.station.info.StationView
import ru.elranor.android.sdk.navigator.view.views.station.preload.StationPreloadView

/** The station card's first screen: loads the station (the flow's id) and opens its card or its cluster. */
class StationFlowScreen(private val flowId: String) : ViewScreen {
    override fun createView(context: Context): View = StationPreloadView(context).apply {
        arguments = Bundle().apply { putString("KEY_STATION_ID", flowId) }
    }
}

/** A station's card. */
class StationScreen(private val stationId: String) : ViewScreen {
    override val screenKey: String get() = "StationScreen:$stationId"

    override fun createView(context: Context): View = StationView(context).apply {
        arguments = Bundle().apply { putSerializable("KEY_STATION_ID", stationId) }
    }
}

/** The own stations that lie around a tapped pin, to choose one of them. */
class ClusterScreen(private val stations: List<StationPoint>) : ViewScreen {
    override fun createView(context: Context): View = StationClusterView(context).apply {
        arguments = Bundle().apply {
            putSerializable(StationClusterView.KEY_STATIONS, ArrayList(stations))
            putBoolean(StationClusterView.KEY_FROM_STATION, true)
        }
    }
}

/** All the reviews of a station. */
class FeedbacksScreen(private val station: Station) : ActivityScreen {
    override fun createIntent(context: Context): Intent =
        Intent(context, FeedbackActivity::class.java).putExtra("EXTRA_STATION", station)
}

/** A dialog screen opened from a view screen: the navigator shows it over the activity as it is. */
fun DialogScreen(screen: Screen): Screen = screen

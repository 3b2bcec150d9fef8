package geoimpl

import geo.GeoLocation
import geo.GeoLocationProvider
import kotlinx.coroutines.flow.StateFlow

/** The host's position as it is now in its flow. */
class StateFlowGeoLocationProvider(private val flow: StateFlow<GeoLocation>) : GeoLocationProvider {
    override fun getGeoLocation(): GeoLocation = flow.value
}

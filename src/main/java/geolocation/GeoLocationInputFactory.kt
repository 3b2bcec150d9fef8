package geolocation

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.yandex.plus.home.api.location.GeoPoint
import kotlinx.coroutines.flow.StateFlow

/** The user's position as the backend's queries take it. */
data class GeoLocationInput(val lat: Double, val lon: Double) : InputType {
    override fun marshaller() = object : InputFieldMarshaller {
        override fun marshal(writer: InputFieldWriter) {
            writer.writeDouble("lat", lat)
            writer.writeDouble("lon", lon)
        }
    }
}

/** The host's current position for a query; null while the host gives none. */
class GeoLocationInputFactory(private val location: StateFlow<GeoPoint?>?) {
    fun create(): GeoLocationInput? = location?.value?.let { GeoLocationInput(it.latitude, it.longitude) }
}

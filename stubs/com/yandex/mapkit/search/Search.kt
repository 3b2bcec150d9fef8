// Stand-in for MapKit's search (com.yandex.mapkit.search). It searches the places it knows (what
// Search.addPlace adds): a suggest offers the places whose name holds the typed text, nearest to the
// search window's centre first, each with a "geo:lat,lon?q=name" URI; resolving such a URI finds that
// point under that name; a search at a point finds the place within 100 m of it, else the point named
// by its coordinates. Results are delivered on the main thread unless the session is cancelled first.
package com.yandex.mapkit.search

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.yandex.mapkit.GeoObject
import com.yandex.mapkit.KeyValuePair
import com.yandex.mapkit.LocalizedValue
import com.yandex.mapkit.SpannableString
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.uri.UriObjectMetadata
import com.yandex.runtime.Error
import java.util.Locale

enum class SearchManagerType { ONLINE, OFFLINE, COMBINED }

enum class SearchType(val value: Int) { NONE(0), GEO(1), BIZ(2) }

enum class Snippet(val value: Int) { NONE(0), ROUTE_POINT(1) }

class SearchOptions {
    var resultPageSize: Int? = null
    var disableSpellingCorrection = false
    var geometry = false
    var searchTypes = SearchType.GEO.value
    var snippets = Snippet.NONE.value
}

class SuggestOptions

class GeoObjectCollection(val children: List<Item>) {
    class Item(val obj: GeoObject?)
}

class Response(val collection: GeoObjectCollection)

class Session internal constructor(private val handler: Handler, private val task: Runnable) {
    interface SearchListener {
        fun onSearchResponse(response: Response)
        fun onSearchError(error: Error)
    }

    fun cancel() = handler.removeCallbacks(task)
}

class SuggestItem(val title: SpannableString, val subtitle: SpannableString?, val uri: String?, val distance: LocalizedValue?, val searchText: String)

class SuggestResponse(val items: List<SuggestItem>)

class SuggestSession internal constructor(private val handler: Handler, private val places: List<Pair<String, Point>>) {
    interface SuggestListener {
        fun onResponse(suggest: SuggestResponse)
        fun onError(error: Error)
    }

    private var pending: Runnable? = null

    fun suggest(text: String, window: BoundingBox, options: SuggestOptions, listener: SuggestListener) {
        reset()
        val task = Runnable {
            val query = text.trim()
            val centre = Point((window.southWest.latitude + window.northEast.latitude) / 2, (window.southWest.longitude + window.northEast.longitude) / 2)
            val found = places.filter { query.isNotEmpty() && it.first.contains(query, ignoreCase = true) }.sortedBy { SearchManager.metres(it.second, centre) }
            listener.onResponse(SuggestResponse(found.map { (name, point) ->
                SuggestItem(SpannableString(name), SpannableString(SearchManager.format(point)), SearchManager.uriOf(point, name), null, name)
            }))
        }
        pending = task
        handler.post(task)
    }

    fun reset() {
        pending?.let(handler::removeCallbacks)
        pending = null
    }
}

class SearchManager internal constructor(private val places: List<Pair<String, Point>>) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * zoom and searchOptions are ignored, so resultPageSize, searchTypes, snippets and the
     * geometry flag change nothing. The response always holds exactly one object, where MapKit
     * returns results from its search service according to these options.
     */
    fun submit(point: Point, zoom: Int?, searchOptions: SearchOptions, searchListener: Session.SearchListener): Session = post {
        val place = places.filter { metres(it.second, point) <= 100 }.minByOrNull { metres(it.second, point) }
        searchListener.onSearchResponse(Response(GeoObjectCollection(listOf(GeoObjectCollection.Item(geoObject(place?.second ?: point, place?.first ?: format(point)))))))
    }

    fun resolveURI(uri: String, searchOptions: SearchOptions, searchListener: Session.SearchListener): Session = post {
        val point = if (uri.startsWith("geo:")) parseCoordinates(uri.removePrefix("geo:").substringBefore('?')) else null
        val name = uri.substringAfter('?', "").split('&').firstOrNull { it.startsWith("q=") }?.let { Uri.decode(it.removePrefix("q=")) }
        if (point == null) searchListener.onSearchError(Error("cannot resolve $uri"))
        else searchListener.onSearchResponse(Response(GeoObjectCollection(listOf(GeoObjectCollection.Item(geoObject(point, name ?: format(point)))))))
    }

    fun createSuggestSession() = SuggestSession(handler, places)

    private fun post(block: () -> Unit): Session {
        val task = Runnable(block)
        handler.post(task)
        return Session(handler, task)
    }

    private fun geoObject(point: Point, name: String) =
        GeoObject(name, format(point), listOf(Geometry.fromPoint(point)), null, listOf(UriObjectMetadata(listOf(UriObjectMetadata.Uri(uriOf(point, name))))))

    internal companion object {
        fun format(point: Point) = String.format(Locale.US, "%.6f, %.6f", point.latitude, point.longitude)

        fun uriOf(point: Point, text: String) = "geo:${point.latitude},${point.longitude}?q=${Uri.encode(text)}"

        /** The distance between two points in metres (near enough for places a city apart). */
        fun metres(a: Point, b: Point) = 6_371_000 * Math.toRadians(Math.hypot(a.latitude - b.latitude, (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude))))

        fun parseCoordinates(text: String): Point? {
            val parts = text.split(',').map { it.trim().toDoubleOrNull() }
            if (parts.size != 2 || parts.any { it == null }) return null
            val (lat, lon) = parts.map { it!! }
            return if (lat in -90.0..90.0 && lon in -180.0..180.0) Point(lat, lon) else null
        }
    }
}

object SearchFactory {
    private val search = Search()

    @JvmStatic fun getInstance(): Search = search
}

class Search internal constructor() {
    private val places = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Point>>()

    /** A place that the search finds by its name and at its point (a test adds what it searches). */
    fun addPlace(name: String, point: Point) = places.add(name to point)

    /**
     * The manager type is ignored: online, offline and combined managers all search the same list
     * of added places.
     */
    fun createSearchManager(type: SearchManagerType) = SearchManager(places)

    fun createAdvertLayer(tag: String, mapWindow: com.yandex.mapkit.map.MapWindow) = com.yandex.mapkit.search.advert_layer.AdvertLayer()
}

// Metadata items that a GeoObject's metadata container may hold (read by the Flutter map plugin).

data class BillboardObjectMetadata(
    val title: String?,
    val address: String?,
    val disclaimers: List<Disclaimer>,
    val actions: List<BillboardAction>,
    val creatives: List<Creative>,
)

data class Disclaimer(val text: String)

data class BillboardAction(val type: String, val properties: List<KeyValuePair>)

data class Creative(val id: String, val type: String, val properties: List<KeyValuePair>)

data class BusinessObjectMetadata(
    val oid: String,
    val name: String,
    val address: Address,
    val workingHours: WorkingHours?,
    val features: List<Feature>,
)

data class Address(
    val formattedAddress: String,
    val additionalInfo: String?,
    val postalCode: String?,
    val countryCode: String?,
    val components: List<Component>,
) {
    data class Component(val name: String, val kinds: List<Kind>) {
        enum class Kind { UNKNOWN, COUNTRY, REGION, PROVINCE, AREA, LOCALITY, DISTRICT, STREET, HOUSE, ENTRANCE, ROUTE, STATION, METRO_STATION, RAILWAY_STATION, VEGETATION, HYDRO, AIRPORT, OTHER }
    }
}

data class WorkingHours(val text: String, val availabilities: List<Availability>, val state: State?)

data class Availability(val days: Int, val timeRanges: List<TimeRange>)

data class TimeRange(val isTwentyFourHours: Boolean?, val from: Int?, val to: Int?)

data class State(val isOpenNow: Boolean?, val text: String?, val shortText: String?, val tags: List<String>)

data class Feature(val id: String, val value: FeatureValue, val name: String?, val aref: String?)

data class FeatureValue(val booleanValue: FeatureBooleanValue?, val textValue: List<String>?, val enumValue: List<FeatureEnumValue>?)

data class FeatureBooleanValue(val value: Boolean)

data class FeatureEnumValue(val id: String, val name: String, val imageUrlTemplate: String?)

data class RoutePointMetadata(val routePointContext: String, val entrances: List<Entrance>)

data class Entrance(val name: String?, val point: Point, val direction: Direction?)

data class Direction(val azimuth: Double, val tilt: Double)

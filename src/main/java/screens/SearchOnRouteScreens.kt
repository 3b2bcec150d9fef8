package screens

import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.mapkit.geometry.Point

// The search-on-route screens are made by name, through the fragment factory, as a layout's
// fragment tag would make them.
private const val ADDRESS_PICKER = "ru.yandex.mobile.gasstations.view.searchonroute.AddressPickerFragment"
private const val LOCATION_PICKER = "ru.yandex.mobile.gasstations.view.searchonroute.LocationPickerFragment"

/** The address search of the search on route, started with [query] in its field. */
fun OpenSearchScreen(query: String?) = FragmentScreen("OpenSearchScreen") { factory ->
    factory.instantiate(FragmentScreen::class.java.classLoader!!, ADDRESS_PICKER).apply {
        arguments = bundleOf("KEY_QUERY" to query)
    }
}

/** The map location picker of the search on route, centred on [point]. */
fun OpenMapScreen(point: Point) = FragmentScreen("OpenMapScreen") { factory ->
    factory.instantiate(FragmentScreen::class.java.classLoader!!, LOCATION_PICKER).apply {
        arguments = bundleOf("KEY_POINT" to ru.elranor.android.sdk.navigator.models.data.Point(point.latitude, point.longitude))
    }
}

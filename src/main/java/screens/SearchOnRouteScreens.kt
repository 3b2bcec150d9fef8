package screens

import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.mapkit.geometry.Point
import ru.yandex.mobile.gasstations.view.searchonroute.AddressPickerFragment
import ru.yandex.mobile.gasstations.view.searchonroute.LocationPickerFragment

/** The address search of the search on route, started with [query] in its field. */
fun OpenSearchScreen(query: String?) = FragmentScreen("OpenSearchScreen") {
    AddressPickerFragment().apply { arguments = bundleOf(AddressPickerFragment.KEY_QUERY to query) }
}

/** The map location picker of the search on route, centred on [point]. */
fun OpenMapScreen(point: Point) = FragmentScreen("OpenMapScreen") {
    LocationPickerFragment().apply {
        arguments = bundleOf("KEY_POINT" to ru.elranor.android.sdk.navigator.models.data.Point(point.latitude, point.longitude))
    }
}

package ru.brarinor.flutter_yandex_mapkit

import com.yandex.mapkit.location.Location
import io.reactivex.Observable
import location.LocationSubject

/** Where the map cursor is: each location that guidance reports. */
class CursorLocationProvider(locationSubject: LocationSubject) {
    val locationPublisher: Observable<Location> = locationSubject.subject
}

package location

import com.yandex.mapkit.location.Location
import io.reactivex.subjects.PublishSubject

/** The locations that guidance reports, for those who follow them (such as the map cursor). */
class LocationSubject {
    val subject: PublishSubject<Location> = PublishSubject.create()
}

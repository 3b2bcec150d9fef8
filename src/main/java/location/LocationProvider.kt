package location

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Point
import userlocation.UserLocationStore

/** The user's position for the attendant shift screens: the map's fixes as they come, and the current point. */
object LocationProvider {
    val location: StateFlow<Point?> get() = UserLocationStore.location

    val currentPoint: StateFlow<Point> get() = MutableStateFlow(location.value ?: TankerSdk.currentPoint)
}

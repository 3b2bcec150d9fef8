package camera

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import ru.elranor.android.sdk.navigator.services.map.TankerVisibleRegion

/** The map camera's settled positions, as the main screen reports them. */
interface ICameraEvents {
    fun getCameraEvents(): SharedFlow<CameraPosition>

    /** A settled camera: the visible region and the zoom. */
    data class CameraPosition(val region: TankerVisibleRegion, val zoom: Float)

    companion object {
        /** The last position is replayed to a new collector. */
        val events = MutableSharedFlow<CameraPosition>(replay = 1)
    }
}

package menu

import geometry.BoundingBox
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.view.views.menu.CameraUpdateReason

/** The map as the pull-up menu sees it: where the camera is, where the user is, and when it moves. */
interface MenuDelegate {
    val center: Point
    val zoom: Float

    /** The visible area, or null while the map has no size. */
    fun mapState(): BoundingBox?

    /** The user's location, or null while it is unknown. */
    fun point(): Point?

    fun setCameraListener(listener: ((finished: Boolean, reason: CameraUpdateReason) -> Unit)?)

    /** [listener] runs once the map can tell its visible area. */
    fun setReadyListener(listener: (() -> Unit)?)
}

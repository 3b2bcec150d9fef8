package userlocation

import kotlinx.coroutines.flow.MutableStateFlow
import ru.elranor.android.sdk.navigator.models.data.Point

/** The user's last known position as the main screen received it; null before the first fix. */
object UserLocationStore {
    val location = MutableStateFlow<Point?>(null)
}

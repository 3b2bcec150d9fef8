package pinurls

import kotlinx.coroutines.flow.flowOf
import ru.yandex.mobile.gasstations.data.map.MapPinImageUrlManager

object PinImageUrlDefaults {
    /** Knows no pin image urls, so the map draws its built-in pins. */
    val FALLBACK: MapPinImageUrlManager = object : MapPinImageUrlManager {
        override fun getPinImageUrl(request: MapPinImageUrlManager.Request) =
            flowOf(Result.failure<String>(NoSuchElementException(request.id)))
    }
}

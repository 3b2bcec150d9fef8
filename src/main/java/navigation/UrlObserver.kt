package navigation

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Every URL that the SDK's web views open, for whoever follows the user's way through them. */
object UrlObserver {
    private val loading = MutableSharedFlow<String>(extraBufferCapacity = 16)

    val urls: SharedFlow<String> get() = loading

    fun onUrlLoading(url: String) {
        loading.tryEmit(url)
    }
}

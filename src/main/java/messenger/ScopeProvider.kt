package messenger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** New coroutine scopes of the SDK, on the main thread or on background threads. */
class ScopeProvider {
    fun create(onMain: Boolean): CoroutineScope =
        CoroutineScope(SupervisorJob() + if (onMain) Dispatchers.Main else Dispatchers.Default)
}

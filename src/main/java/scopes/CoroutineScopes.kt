package scopes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/** Makes the scopes that screens' parts run their work in, on the main thread. */
class CoroutineScopes {
    /** A new scope; with [supervised], one failing child does not cancel the others. */
    fun createScope(supervised: Boolean): CoroutineScope =
        CoroutineScope(Dispatchers.Main + if (supervised) SupervisorJob() else Job())
}

package scope

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope of work that lives as long as the application; one failing job does not cancel the
 * others. dispatcher() is where blocking work of that scope runs.
 */
class ApplicationScope(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) {

    fun coroutineScope(): CoroutineScope = this

    fun dispatcher(): CoroutineDispatcher = dispatcher
}

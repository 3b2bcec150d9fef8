package coroutineutils

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.isActive

/** Whether the coroutine of [context] still runs. */
fun isCoroutineActive(context: CoroutineContext): Boolean = context.isActive

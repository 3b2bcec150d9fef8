package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/** Where a service runs its work ([dispatcher]) and hands results back ([scope], the main thread). */
class Router(val scope: CoroutineScope, val dispatcher: CoroutineDispatcher)

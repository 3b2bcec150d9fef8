package coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** The coroutine context that use cases run their work in, beside their dispatcher. */
class ContextProvider(val coroutineContext: CoroutineContext = EmptyCoroutineContext)

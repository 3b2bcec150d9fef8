package scopes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** The scope of work that outlives a screen: [background] for requests, [main] for the UI. */
class AppCoroutineScopes(val coroutineScope: CoroutineScope) {
    val background: CoroutineScope get() = coroutineScope
    val main: CoroutineScope = CoroutineScope(coroutineScope.coroutineContext + Dispatchers.Main)
}

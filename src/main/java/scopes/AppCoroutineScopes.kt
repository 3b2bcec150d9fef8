package scopes

import kotlinx.coroutines.CoroutineScope

/** The scope of work that outlives a screen. */
class AppCoroutineScopes(val coroutineScope: CoroutineScope)

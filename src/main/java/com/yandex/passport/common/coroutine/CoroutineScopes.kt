package com.yandex.passport.common.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/** Scopes for work that outlives the caller's own scope. */
class CoroutineScopes(private val dispatchers: CoroutineDispatchers = CoroutineDispatchers()) {
    /** A new scope on the main dispatcher when [main], else on the default one. */
    fun scope(main: Boolean): CoroutineScope = CoroutineScope(SupervisorJob() + if (main) dispatchers.main else dispatchers.default)
}

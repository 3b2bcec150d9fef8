package com.yandex.plus.home.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job

/** Cancels the scope's job; a scope without one (nothing to cancel) is left as it is. */
public fun CoroutineScope.cancelSafely() {
    if (coroutineContext.job.isActive) cancel()
}

package com.yandex.plus.home.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Job

/** Cancels the scope's job; a scope without one (nothing to cancel) is left as it is. */
public fun CoroutineScope.cancelSafely() {
    if (coroutineContext[Job]?.isActive == true) cancel()
}

package com.yandex.plus.home.common.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Cancels the scope's job and with it every coroutine the scope started. */
public fun CoroutineScope.cancelScope(): Unit = cancel()

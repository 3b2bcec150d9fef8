/*
 * A function object that builds a new LooperHandler on the given looper each time it is invoked.
 */
package com.yandex.plus.home.common.utils

import android.os.Looper
import common.LooperHandler

private class DefaultDebouncerHandlerProvider(private val looper: Looper) : () -> LooperHandler {

    override fun invoke(): LooperHandler {
        return LooperHandler(looper)
    }
}

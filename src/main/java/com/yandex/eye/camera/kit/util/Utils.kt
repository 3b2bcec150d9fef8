package com.yandex.eye.camera.kit.util

import android.os.SystemClock
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

// Passes a value on only if at least periodMillis have gone by since the last value passed on.
inline fun <T> Flow<T>.throttleFirst(periodMillis: Long): Flow<T> = flow {
    // Starting at 0 lets the first value through once the device has been up for periodMillis.
    // Values that arrive too soon are dropped, not delayed.
    var lastTime = 0L
    collect { value ->
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - lastTime >= periodMillis) {
            lastTime = currentTime
            emit(value)
        }
    }
}

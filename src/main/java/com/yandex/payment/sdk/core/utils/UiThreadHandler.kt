package com.yandex.payment.sdk.core.utils

import android.os.Handler
import android.os.Looper

internal object UiThreadHandler {
    val handler = Handler(Looper.getMainLooper())
}

/** Checks [condition] only in debuggable runs, where assertions are on. */
internal inline fun debugAssert(condition: () -> Boolean) {
    assert(condition())
}

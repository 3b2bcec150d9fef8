package com.yandex.messaging

/** A started operation that its caller may stop; its callbacks are not called after cancel(). */
fun interface Cancelable {
    fun cancel()
}

package com.yandex.passport.common

/** The time the SDK reads. */
open class Clock {
    open fun currentTimeMillis(): Long = System.currentTimeMillis()
}

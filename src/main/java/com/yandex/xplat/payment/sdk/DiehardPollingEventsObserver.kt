package com.yandex.xplat.payment.sdk

/** Hears how a polling of the card API ends. */
interface DiehardPollingEventsObserver {
    fun trace(event: String)
}

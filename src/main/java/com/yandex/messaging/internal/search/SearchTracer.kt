package com.yandex.messaging.internal.search

/** Marks the stages of one search request. */
fun interface SearchTracer {
    fun track(stage: Int)
}

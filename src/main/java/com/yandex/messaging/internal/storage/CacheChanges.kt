package com.yandex.messaging.internal.storage

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

/** A value after each commit of the cache, while collected; commits that come faster than they are read count once. */
fun AppDatabase2.cacheChanges(): Flow<Unit> = callbackFlow {
    val listener = AppDatabase2.Listener { trySend(Unit) }
    addListener(listener)
    awaitClose { removeListener(listener) }
}.conflate()

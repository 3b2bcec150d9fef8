/*
 * Keeps pending star states per message reference in concurrent maps and lets callers read one
 * directly or watch it as a flow. Each flow collector registers a callback in a per-message set,
 * which receives later state changes, and removes it on close.
 */
package com.yandex.messaging.data

import com.yandex.messaging.internal.entities.message.MessageRef
import coroutines.DispatcherProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

public class PendingStarsStorage(
    private val dispatchers: DispatcherProvider
) {
    private val pendingIdCounter = AtomicInteger(0)
    private val pendingIds = ConcurrentHashMap<Int, MessageRef>()
    private val pendingStars = ConcurrentHashMap<MessageRef, PendingStar>()
    private val callbacksByMessage = ConcurrentHashMap<MessageRef, CopyOnWriteArraySet<(PendingStar?) -> Unit>>()

    /**
     * A collector first gets the current state, null when no pending star exists for the ref.
     */
    public fun getPendingStarFlow(messageRef: MessageRef): Flow<Boolean?> = callbackFlow {
        trySend(pendingStars[messageRef]?.isStarred)
        val callbacks = callbacksByMessage[messageRef]
            ?: CopyOnWriteArraySet<(PendingStar?) -> Unit>().let { newSet ->
                callbacksByMessage.putIfAbsent(messageRef, newSet) ?: newSet
            }
        val callback: (PendingStar?) -> Unit = { star ->
            trySend(star?.isStarred)
        }
        // compute restores the set if a closing collector removed it after the lookup above, so
        // the callback never lands in a detached set.
        callbacksByMessage.compute(messageRef) { _, set ->
            (set ?: callbacks).apply { add(callback) }
        }
        awaitClose {
            callbacksByMessage.computeIfPresent(messageRef) { _, set ->
                set.remove(callback)
                // Returning null deletes the entry, so refs without collectors keep no empty sets.
                if (set.isEmpty()) null else set
            }
        }
    }

    /**
     * Null means no pending star is stored for ref.
     */
    public fun isStarred(ref: MessageRef): Boolean? = pendingStars[ref]?.isStarred

    public data class PendingStar(
        public val pendingId: Int,
        public val isStarred: Boolean
    )
}

/*
 * Keeps an in-memory list of trace items guarded by a coroutine mutex. Writers return at once and
 * apply their change in a coroutine on the given dispatcher, so a getItems call made right after
 * may not see it yet.
 */
package com.yandex.plus.core.paytrace

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.yandex.plus.core.paytrace.PaymentTrace

internal class PlusPayTraceImpl(
    defaultDispatcher: CoroutineDispatcher,
) : PaymentTrace {

    private val scope: CoroutineScope = CoroutineScope(defaultDispatcher)
    private val mutex = Mutex()
    private val items: ArrayList<PlusPayTraceItem> = arrayListOf()

    override suspend fun getItems(): List<PlusPayTraceItem> = mutex.withLock {
        // Returns a copy so callers never hold the list that later writes change.
        ArrayList(items)
    }

    override fun addOperation(operation: PlusPayOperation) {
        // Time and thread are captured on the caller's thread before launching, so they describe
        // the call, not the coroutine.
        val timestamp = System.currentTimeMillis()
        val threadId = Thread.currentThread().id
        scope.launch {
            mutex.withLock {
                items.add(PlusPayTraceItem(timestamp, threadId, operation))
            }
        }
    }

    override fun setItems(items: List<PlusPayTraceItem>) {
        scope.launch {
            mutex.withLock {
                // The qualifier is needed because the parameter shadows this field.
                this@PlusPayTraceImpl.items.apply {
                    clear()
                    addAll(items)
                }
            }
        }
    }
}

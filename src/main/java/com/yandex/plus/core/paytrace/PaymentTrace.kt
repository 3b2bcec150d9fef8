package com.yandex.plus.core.paytrace

import android.os.Parcelable
import kotlinx.coroutines.CoroutineDispatcher

/** One step of a payment, kept in its trace. */
public interface PlusPayOperation : Parcelable

/** The steps of one payment, in the order they happened. */
public interface PaymentTrace {
    public suspend fun getItems(): List<PlusPayTraceItem>
    public fun addOperation(operation: PlusPayOperation)
    public fun report(operation: PlusPayOperation): Unit = addOperation(operation)
    public fun setItems(items: List<PlusPayTraceItem>)

    public companion object {
        /** A trace that goes on from [items], e.g. the steps an earlier screen recorded. */
        public fun create(items: List<PlusPayTraceItem>?, dispatcher: CoroutineDispatcher): PaymentTrace =
            PlusPayTraceImpl(dispatcher).apply { items?.let(::setItems) }

        public fun create(dispatcher: CoroutineDispatcher): PaymentTrace = create(null, dispatcher)
    }
}

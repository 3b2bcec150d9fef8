package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

/** Handles one kind of event. */
internal fun interface EventHandler<T> {
    fun apply(event: T)

    companion object {
        /** One handler passing each event to [handlers] in order. */
        fun <T> of(vararg handlers: EventHandler<T>): EventHandler<T> = EventHandler { event -> handlers.forEach { it.apply(event) } }
    }
}

package com.yandex.xplat.common

/**
 * A value that comes later, or an error. Settled once through [resolve] or [reject]; callbacks
 * added before or after run on the thread that settles it, or at once when it has settled.
 */
open class Promise<T> {
    private var value: T? = null
    private var error: Throwable? = null
    private var settled = false
    private val listeners = mutableListOf<() -> Unit>()

    fun resolve(value: T) = settle { this.value = value }

    fun reject(error: Throwable) = settle { this.error = error }

    private fun settle(set: () -> Unit) {
        val waiting = synchronized(this) {
            if (settled) return
            set()
            settled = true
            listeners.toList().also { listeners.clear() }
        }
        waiting.forEach { it() }
    }

    private fun listen(listener: () -> Unit) {
        val now = synchronized(this) {
            if (!settled) listeners += listener
            settled
        }
        if (now) listener()
    }

    fun subscribe(success: (T) -> Unit, error: (Throwable) -> Unit) = listen {
        val failure = this.error
        @Suppress("UNCHECKED_CAST")
        if (failure == null) success(value as T) else error(failure)
    }

    fun <R> flatThen(next: (T) -> Promise<R>): Promise<R> = Promise<R>().also { out ->
        subscribe({ runCatching { next(it) }.fold({ p -> p.subscribe(out::resolve, out::reject) }, out::reject) }, out::reject)
    }

    fun <R> then(next: (T) -> R): Promise<R> = flatThen { resolved(next(it)) }

    fun failed(handler: (Throwable) -> Unit): Promise<T> = also { subscribe({}, handler) }

    /** Settles as this one does, except that an error goes through [handler], whose promise settles it. */
    fun catch(handler: (YSError) -> Promise<T>): Promise<T> = Promise<T>().also { out ->
        subscribe(out::resolve) { e -> runCatching { handler(e.asYSError()) }.fold({ it.subscribe(out::resolve, out::reject) }, out::reject) }
    }

    /** Runs [block] once this settles, either way, and settles as this one does. */
    fun finally(block: () -> Unit): Promise<T> = Promise<T>().also { out ->
        subscribe({ block(); out.resolve(it) }, { block(); out.reject(it) })
    }

    companion object {
        fun <T> resolved(value: T): Promise<T> = Promise<T>().also { it.resolve(value) }

        /** Runs [work] on a new thread and settles with its outcome. */
        fun <T> run(work: () -> T): Promise<T> = Promise<T>().also { p ->
            Thread { runCatching(work).fold(p::resolve, p::reject) }.start()
        }
    }
}

fun <T> resolve(value: T): Promise<T> = Promise.resolved(value)

fun <T> reject(error: YSError): Promise<T> = Promise<T>().also { it.reject(error) }

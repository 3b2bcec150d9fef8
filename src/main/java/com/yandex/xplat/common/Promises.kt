package com.yandex.xplat.common

/** The core's promise makers under the names that its callers use. */
object Promises {
    fun <T> resolve(value: T): Promise<T> = Promise.resolved(value)

    fun <T> reject(error: YSError): Promise<T> = com.yandex.xplat.common.reject(error)

    /** A promise that [body] settles through the two functions it is handed. */
    fun <T> promise(body: (resolve: (T) -> Unit, reject: (YSError) -> Unit) -> Unit): Promise<T> =
        Promise<T>().also { p -> body({ p.resolve(it) }, { p.reject(it) }) }
}

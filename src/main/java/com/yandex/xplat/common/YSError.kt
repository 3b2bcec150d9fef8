package com.yandex.xplat.common

/** An error of the cross-platform core, with the error that caused it. */
open class YSError(message: String, val inner: Throwable?) : Exception(message, inner)

/** This error as a [YSError]: itself when it is one, else wrapped. */
fun Throwable.asYSError(): YSError = this as? YSError ?: YSError(message ?: toString(), this)

package com.yandex.plus.home.api.exception

/** A failure of the home SDK. */
public open class PlusHomeException(message: String?, cause: Throwable?) : Exception(message, cause)

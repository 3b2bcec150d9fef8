package com.yandex.bank.core.utils.outcome

/** A failed result with [message]. */
fun <T> resultFailure(message: String): Result<T> = Result.failure(IllegalStateException(message))

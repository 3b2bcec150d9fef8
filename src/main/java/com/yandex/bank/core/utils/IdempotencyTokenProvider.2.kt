package com.yandex.bank.core.utils

import kotlin.Result

/**
 * Wrap [action] inside of idempotency token generated for [Unit] parameters
 */
suspend fun <T> IdempotencyTokenProvider.withIdempotencyToken(
    action: suspend (token: String) -> Result<T>,
): Result<T> = withIdempotencyToken(Unit, action)

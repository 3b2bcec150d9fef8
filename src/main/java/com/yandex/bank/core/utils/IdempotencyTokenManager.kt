package com.yandex.bank.core.utils

import com.yandex.bank.core.utils.ext.isRetryable
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Adds idempotency-token to each action depending on action parameters.
 *
 * This manager stores each unique token if idempotency is required
 * and reuses it until the action gets appropriate result.
 */
class IdempotencyTokenManager : IdempotencyTokenProvider {

    val tokens = ConcurrentHashMap<Any, String>()

    override suspend fun <T> withIdempotencyTokenFor(
        key: Any,
        block: suspend (String) -> Result<T>,
    ): Result<T> {
        val token = tokens[key] ?: generateToken().let {
            // putIfAbsent keeps whichever token was stored first when callers race on one key, so
            // both send the same token.
            tokens.putIfAbsent(key, it) ?: it
        }
        val result = block(token)
        // A retryable failure keeps the token, so the next call reuses it. Other failures
        // drop it.
        result.onFailure { throwable ->
            if (!throwable.isRetryable()) tokens.remove(key)
        }
        result.onSuccess {
            // Success always forgets the token.
            tokens.remove(key)
        }
        return result
    }

    override suspend fun <T> withIdempotencyTokenFor(
        key: Any,
        shouldReuse: () -> Boolean,
        isFinal: (Result<T>) -> Boolean,
        block: suspend (String) -> Result<T>,
    ): Result<T> {
        val token = if (shouldReuse()) {
            tokens[key] ?: generateToken().let { tokens.putIfAbsent(key, it) ?: it }
        } else {
            // put overwrites any stored token for this key.
            generateToken().also { tokens.put(key, it) }
        }
        val result = block(token)
        // A non-final result keeps the token, so the next reusing call sends the same one.
        if (isFinal(result)) tokens.remove(key)
        return result
    }

    fun generateToken(): String = UUID.randomUUID().toString()
}

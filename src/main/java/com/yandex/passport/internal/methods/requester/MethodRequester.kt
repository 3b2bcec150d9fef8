package com.yandex.passport.internal.methods.requester

import com.yandex.passport.api.exception.PassportRuntimeUnknownException
import com.yandex.passport.internal.methods.MethodRequestDispatcher
import com.yandex.passport.internal.methods.PassportMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass

/**
 * Performs [method] off the caller's thread. A failure of one of the [expected] classes is
 * handed back as it is; any other becomes a [PassportRuntimeUnknownException] around it.
 */
suspend fun <T> MethodRequestDispatcher.requestMethodOnDefault(
    method: PassportMethod<T>,
    vararg expected: KClass<out Throwable>,
): Result<T> = withContext(Dispatchers.Default) {
    request(method).recoverCatching { error ->
        if (expected.any { it.isInstance(error) } || error is PassportRuntimeUnknownException) throw error
        throw PassportRuntimeUnknownException(error)
    }
}

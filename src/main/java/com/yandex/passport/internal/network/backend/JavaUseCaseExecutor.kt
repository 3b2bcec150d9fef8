/*
 * Lets blocking Java callers run suspend requests and use cases by wrapping each execute call in
 * runBlocking; getOrThrow turns a failed outcome into a thrown exception.
 */
package com.yandex.passport.internal.network.backend

import kotlinx.coroutines.runBlocking
import domain.SuspendUseCase

/**
 * Call suspend functions from Java.
 */
object JavaUseCaseExecutor {
    @JvmStatic
    @Throws(InterruptedException::class)
    fun <T : Any, R : Any> execute(useCase: AbstractBackendRequest<T, *, *, R>, p: T): R {
        // Blocks the calling thread until the request finishes.
        return runBlocking { useCase.execute(p).getOrThrow() }
    }

    @JvmStatic
    fun <T, R> execute(useCase: SuspendUseCase<T, R>, p: T): R {
        return runBlocking { useCase.execute(p).getOrThrow() }
    }
}

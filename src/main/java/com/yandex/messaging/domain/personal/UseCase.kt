package com.yandex.messaging.domain.personal

/** A use case that answers [P] with an [R], or with null when it has none. */
interface UseCase<P, R> {
    suspend fun execute(params: P): R?
}

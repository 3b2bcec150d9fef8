/*
 * Runs the country suggestion request on the IO dispatcher for an environment and an optional
 * track id, and returns the first country it yields.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.network.backend.requests.CountrySuggestionRequest
import domain.SuspendUseCase

internal class CountrySuggestionUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val countrySuggestionRequest: CountrySuggestionRequest,
) : SuspendUseCase<CountrySuggestionUseCase.Params, String>(coroutineDispatchers.io) {

    override suspend fun run(params: Params): Result<String> {
        return countrySuggestionRequest.execute(
            CountrySuggestionRequest.Params(params.environment, params.trackId)
        ).mapCatching {
            // An empty country list makes first() throw NoSuchElementException, which mapCatching
            // turns into a failed Result. A failure from the request itself passes through
            // unchanged.
            it.countries.first()
        }
    }

    data class Params(
        val environment: Environment,
        val trackId: String?,
    )
}

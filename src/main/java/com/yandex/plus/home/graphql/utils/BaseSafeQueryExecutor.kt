/*
 * Runs a GraphQL request and turns its outcome into a result value: thrown errors become error
 * results, and missing data becomes an empty result. Present data is saved and mapped
 * concurrently, and the subclass then combines the mapped body with the response errors.
 */
package com.yandex.plus.home.graphql.utils

import graphql.GraphError
import graphql.GraphResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

abstract class BaseSafeQueryExecutor<D, R, E, M> {

    abstract fun saveData(data: D)

    abstract fun mapData(data: D, params: Map<String, Any>): M

    abstract fun mapResult(body: M, errors: List<GraphError>): R

    abstract fun errorResult(error: E): R

    abstract fun emptyResult(): R

    abstract fun toError(t: Throwable): E

    suspend fun execute(
        params: Map<String, Any>,
        block: suspend () -> GraphResponse<D>,
    ): R {
        val response = try {
            block()
        } catch (e: TimeoutCancellationException) {
            // Caught ahead of CancellationException, its supertype, so timeouts become error
            // results while real cancellation still propagates.
            return errorResult(toError(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return errorResult(toError(e))
        }
        // Null data gives the empty result even when errors came back; those errors are dropped.
        val data = response.data ?: return emptyResult()
        // Saving and mapping run concurrently; a null mapped result falls back to the empty result.
        return coroutineScope {
            val save = async { saveData(data) }
            val map = async { mapData(data, params) }
            // If saving or mapping throws, the scope cancels the other and the exception escapes
            // execute rather than becoming an error result.
            awaitAll(save, map)
            mapResult(map.await(), response.errors)
        } ?: emptyResult()
    }
}

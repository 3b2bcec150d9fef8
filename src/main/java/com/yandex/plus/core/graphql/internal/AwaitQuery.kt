/*
 * Turns Apollo's callback-based call into a suspend function: the query becomes an enqueued
 * ApolloCall, and whichever callback fires resumes the coroutine with the response or with a
 * GraphQLException.
 */
package com.yandex.plus.core.graphql.internal

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.yandex.plus.core.graphql.exception.GraphQLException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** Runs the query; a failed request or an answer with errors throws a [GraphQLException]. */
suspend fun <D : Operation.Data, T, V : Operation.Variables> ApolloClient.awaitQuery(query: Query<D, T, V>): Response<T> =
    suspendCancellableCoroutine { continuation ->
        val call = query(query)
        // Registered before enqueue so that cancelling the coroutine also cancels the call; a
        // resume that arrives after cancellation is ignored.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : ApolloCall.Callback<T>() {
            override fun onResponse(response: Response<T>) {
                val errors = response.errors
                // Success needs an empty error list; otherwise the messages are joined, e.g.
                // errors "a" and "b" give "a, b", with no cause.
                if (errors.isNullOrEmpty()) continuation.resume(response)
                else continuation.resumeWithException(GraphQLException(errors.joinToString { it.message }, null))
            }

            override fun onFailure(e: ApolloException) = continuation.resumeWithException(GraphQLException(e.message, e))
        })
    }

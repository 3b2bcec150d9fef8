/*
 * Turns a GraphQL response's errors into a thrown exception.
 */
package validation

import com.apollographql.apollo.api.Response
import com.yandex.plus.core.graphql.exception.GraphQLException

/** Refuses a GraphQL response that carries errors. */
object ResponseChecker {
    fun check(response: Response<*>) {
        val errors = response.errors
        // A null or empty list passes; otherwise every message is joined with commas.
        if (!errors.isNullOrEmpty()) throw GraphQLException(errors.joinToString { it.message }, null)
    }
}

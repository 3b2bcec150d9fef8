/*
 * An exception that carries only a message and passes no cause to GraphQLException.
 */
package com.yandex.plus.core.graphql.exception

public class GraphQLMutationException(message: String) : GraphQLException(message, null)

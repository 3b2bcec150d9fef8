package com.yandex.plus.core.graphql.exception

/** A GraphQL request failed or its answer could not be used. */
public open class GraphQLException(message: String?, cause: Throwable?) : Exception(message, cause)

/** The answer lacks data that the caller needs. */
public class GraphQLParseException(message: String?, cause: Throwable? = null) : GraphQLException(message, cause)

/** The request was dropped because the user is not authorized. */
public class GraphQLCancellationException(message: String?, cause: Throwable?) : GraphQLException(message, cause)

package com.yandex.plus.core.graphql.target

/** The host's parameters of the plus SDKs' backend queries. */
fun interface PlusSdkParams {
    /** The test keys the host marks its user with, none if it marks none. */
    fun idsTestKeys(): List<String>?
}

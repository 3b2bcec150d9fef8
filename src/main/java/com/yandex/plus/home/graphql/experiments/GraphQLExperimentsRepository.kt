/*
 * Requests experiment flags over GraphQL and maps them into ExperimentsFlags. The query is built
 * from the device location and the constructor's service, app version and experiment ids. It is
 * awaited on ioDispatcher, while mapping runs on defaultDispatcher. A GraphQLException yields
 * null, whereas a response without data yields ExperimentsFlags.EMPTY, so the two outcomes stay
 * distinct.
 */
package com.yandex.plus.home.graphql.experiments

import android.os.Build
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.graphql.ExperimentsQuery
import com.yandex.plus.core.graphql.exception.GraphQLException
import com.yandex.plus.core.graphql.internal.awaitQuery
import geolocation.GeoLocationInputFactory
import json.toJsonString
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import mapper.ExperimentsMapper
import experiments.ExperimentsFlags
import repository.ExperimentsRepository
import views.ViewCreator
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input

internal class GraphQLExperimentsRepository(
    private val apolloClient: ApolloClient,
    private val geoLocationInputFactory: GeoLocationInputFactory,
    private val service: String,
    private val appVersion: String?,
    private val experimentIds: List<Long>?,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher,
) : ExperimentsRepository {

    /**
     * Sent as plus_sdk_version in the params of every query.
     */
    private val sdkVersion = "30.0.0"

    /**
     * Built lazily, so it is created only once a response that carries data is mapped.
     */
    private val experimentsMapper by lazy { ExperimentsMapper(ViewCreator()) }

    override suspend fun getExperiments(): ExperimentsFlags? {
        val locationInput = geoLocationInputFactory.create()
        PlusSdkLogger.debug(PlusLogTag.SDK, "getExperiments() location=${locationInput?.toJsonString()}")
        val experimentsResponse = withContext(ioDispatcher) {
            try {
                val query = ExperimentsQuery(
                    location = Input.fromNullable(locationInput),
                    query_params = Input.fromNullable(buildQueryParams()),
                    expIDs = Input.fromNullable(experimentIds)
                )
                apolloClient.awaitQuery(query)
            } catch (e: GraphQLException) {
                PlusSdkLogger.error(PlusLogTag.SDK, "apolloClient.awaitQuery() failed!")
                // Only GraphQLException is caught here. Any other exception propagates out of
                // getExperiments.
                return@withContext null
            }
        }
        PlusSdkLogger.info(PlusLogTag.SDK, "getExperiments() response=$experimentsResponse")
        experimentsResponse ?: return null
        return withContext(defaultDispatcher) {
            experimentsResponse.data
                ?.let { experimentsMapper.map(it, experimentIds) }
                ?: ExperimentsFlags.EMPTY
        }
    }

    /**
     * client_app_version is added only when appVersion is non-null. The other four keys are always
     * present, and platform_version is read from Build.VERSION.RELEASE on the device.
     */
    private fun buildQueryParams() = buildMap {
        put("service_name", service)
        put("plus_sdk_version", sdkVersion)
        put("platform", "android")
        put("platform_version", Build.VERSION.RELEASE)
        appVersion?.let { put("client_app_version", it) }
    }
}

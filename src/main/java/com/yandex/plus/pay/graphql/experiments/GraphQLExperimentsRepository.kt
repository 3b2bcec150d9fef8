/*
 * Fetches experiments over GraphQL and turns them into an Experiments value. getExperiments builds
 * a query from the current geolocation, the request params and the configured experiment ids, runs
 * it on the client, and logs the outcome. Any failure except a non-timeout cancellation returns
 * null. A response without its experiments part returns Experiments.EMPTY. Mapping runs on
 * defaultDispatcher.
 */
package com.yandex.plus.pay.graphql.experiments

import android.os.Build
import c5.b_2
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.graphql.ExperimentsQuery
import com.yandex.plus.core.graphql.exception.GraphQLException
import com.yandex.plus.core.graphql.internal.executeQuery
import d5.n_2
import geo.GeoLocationInputFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import mapper.ExperimentsMapper
import model.Experiments
import repository.ExperimentsRepository
import w8.e_2
import java.util.concurrent.CancellationException

internal class GraphQLExperimentsRepository(
    private val apolloClient: b_2,
    private val geoLocationInputFactory: GeoLocationInputFactory,
    private val service: String,
    private val appVersion: String?,
    private val experimentIds: List<Long>?,
    private val defaultDispatcher: CoroutineDispatcher,
) : ExperimentsRepository {

    /**
     * Sent to the server as the pay_sdk_version request param.
     */
    private val sdkVersion: String = "30.0.0"

    /**
     * Created on first use, which only happens when a response carries an experiments part.
     */
    private val experimentsMapper: Lazy<ExperimentsMapper> = lazy {
        ExperimentsMapper(e_2())
    }

    override suspend fun getExperiments(): Experiments? {
        // The location may be null. It is then logged as null and still passed into the query.
        val location = geoLocationInputFactory.create()
        PlusSdkLogger.debug(
            PlusLogTag.SDK,
            "getPayExperiments() location=${location?.let { q6.h_2.d1(it) }}"
        )
        val query = ExperimentsQuery(
            d5.h_2.c.b(location),
            d5.h_2.c.b(getRequestParams()),
            d5.h_2.c.b(experimentIds)
        )
        // Timeouts count as failures, any other cancellation is rethrown
        val result: Result<n_2<ExperimentsQuery.Data>> = try {
            Result.success(apolloClient.executeQuery(query))
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working for the caller.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // Only GraphQLException failures are logged as errors. Other failures become null without
        // an error log.
        val response = result
            .onFailure { throwable ->
                if (throwable is GraphQLException) {
                    PlusSdkLogger.error(
                        PlusLogTag.SDK,
                        "getPayExperiments() failed with exception: $throwable"
                    )
                }
            }
            .getOrNull()

        // Logged for both outcomes, so after a failure this shows response=null.
        PlusSdkLogger.info(
            PlusLogTag.SDK,
            "getPayExperiments() response=$response"
        )

        if (response == null) {
            return null
        }
        // Mapping is moved off the caller's context onto defaultDispatcher.
        return withContext(defaultDispatcher) {
            val experimentsFragment = response.b
            if (experimentsFragment != null) {
                // The configured experiment ids are passed to the mapper as well as to the query.
                experimentsMapper.value.map(experimentsFragment, experimentIds)
            } else {
                Experiments.EMPTY
            }
        }
    }

    /**
     * For example, service "music", appVersion "5.1" and Android release "13" give
     * pay_service_name=music, pay_sdk_version=30.0.0, platform=android, platform_version=13 and
     * client_app_version=5.1; a null appVersion leaves out the last entry.
     */
    private fun getRequestParams(): Map<String, Any> {
        return buildMap {
            put(PARAM_PAY_SERVICE_NAME, service)
            put(PARAM_PAY_SDK_VERSION, sdkVersion)
            put(PARAM_PLATFORM, PLATFORM_VALUE)
            put(PARAM_PLATFORM_VERSION, Build.VERSION.RELEASE)
            appVersion?.let {
                put(PARAM_CLIENT_APP_VERSION, it)
            }
        }
    }

    private companion object {
        const val PARAM_PAY_SERVICE_NAME = "pay_service_name"
        const val PARAM_PAY_SDK_VERSION = "pay_sdk_version"
        const val PARAM_PLATFORM = "platform"
        const val PLATFORM_VALUE = "android"
        const val PARAM_PLATFORM_VERSION = "platform_version"
        const val PARAM_CLIENT_APP_VERSION = "client_app_version"
    }
}

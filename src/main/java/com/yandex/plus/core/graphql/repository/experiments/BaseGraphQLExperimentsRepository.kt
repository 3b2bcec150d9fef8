/*
 * Fetches the SDK's experiment flags with a GraphQL query, or returns a fixed set when flags are
 * overridden. The query runs on the IO dispatcher and sends the device location, the client
 * parameters and the configured experiment ids. A timeout or other error is logged and the method
 * returns null, but any other cancellation is rethrown. The reply is turned into ExperimentsFlags
 * on the default dispatcher. Subclasses supply the map keys for the service name and SDK version
 * entries.
 */
package com.yandex.plus.core.graphql.repository.experiments

import a5.i_2
import android.os.Build
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.graphql.ExperimentsQueryData
import com.yandex.plus.core.graphql.internal.awaitQuery
import geo.GeoLocationFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import location.GeoLocationInputFactory
import mapper.ExperimentsMapper
import experiments.ExperimentsFlags
import repository.ExperimentsRepository
import views.ViewCreator
import z4.b_2

internal abstract class BaseGraphQLExperimentsRepository(
    private val apolloClient: b_2,
    private val geoLocationInputFactory: GeoLocationInputFactory,
    private val experimentIds: List<Long>?,
    private val overriddenFlags: Set<String>?,
    serviceName: String,
    appVersion: String,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher,
) : ExperimentsRepository {

    /**
     * Built once, on first use; its configured ids are read back when the reply is mapped.
     */
    private val experimentsMapper by lazy {
        ExperimentsMapper(experimentIds, ViewCreator())
    }

    /**
     * Lazy, so the abstract key getters first run at query time, after the subclass is fully
     * built, rather than during base-class construction.
     */
    private val allParams = lazy {
        mapOf(
            "platform" to "android",
            "platform_version" to Build.VERSION.RELEASE,
            getServiceNameKey() to serviceName,
            getSdkVersionKey() to "62.0.0",
            "client_app_version" to appVersion
        )
    }

    abstract fun getServiceNameKey(): String
    abstract fun getSdkVersionKey(): String

    /**
     * With overridden flags there is no location lookup and no network call: version and set id
     * are empty and the id list is empty.
     */
    override suspend fun getExperiments(): ExperimentsFlags? = if (overriddenFlags != null) {
        PlusSdkLogger.info(PlusLogTag.SDK, "getPayExperiments() Flags are overridden: $overriddenFlags")
        ExperimentsFlags(
            "",
            "",
            emptyList(),
            overriddenFlags
        )
    } else {
        val location = geoLocationInputFactory.create()
        PlusSdkLogger.info(PlusLogTag.SDK, "getExperiments() location=${location?.let(GeoLocationFormatter::format)}")

        val response = withContext(ioDispatcher) {
            val result = try {
                Result.success(
                    apolloClient.awaitQuery(
                        ExperimentsQueryData(
                            i_2.b(location),
                            i_2.b(allParams.value),
                            i_2.b(experimentIds)
                        )
                    )
                )
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                // Cancellation other than a timeout is propagated to the caller
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            result
                .onFailure { PlusSdkLogger.error(PlusLogTag.SDK, "apolloClient.awaitQuery() failed! $it", null) }
                .getOrNull()
        }
        PlusSdkLogger.debug(PlusLogTag.SDK, "getExperiments() response=$response")

        if (response == null) {
            null
        } else {
            withContext(defaultDispatcher) {
                val data = response.b
                if (data != null) {
                    val mapper = experimentsMapper
                    val experiments = data.experiments
                    // Configured experiment ids take precedence over the ones derived from the set id
                    val ids = mapper.experimentIds.takeIf { configured -> !configured.isNullOrEmpty() }
                        ?: mapper.viewCreator.parseExperimentIds(experiments.experimentSetId)
                    // Null sections are dropped and all flags are merged into one set, so
                    // duplicates collapse: sections [a, b] and [b, c] give {a, b, c}.
                    ExperimentsFlags(
                        experiments.version,
                        experiments.experimentSetId,
                        ids,
                        data.experiments.sections.filterNotNull().map { section -> section.flags }.flatten().toSet()
                    )
                } else {
                    ExperimentsFlags.EMPTY
                }
            }
        }
    }
}

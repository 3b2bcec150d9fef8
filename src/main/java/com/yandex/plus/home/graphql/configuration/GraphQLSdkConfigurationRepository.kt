/*
 * Fetches the SDK configuration over GraphQL. It builds a query from the user id, the locale's
 * language, the Android platform, a fixed SDK version and the service name, and runs it on the IO
 * dispatcher. On the default dispatcher it then maps the returned key/value pairs into an
 * SdkConfiguration. A failed query returns null rather than a configuration, so callers can tell a
 * failure apart from an empty or default one.
 */
package com.yandex.plus.home.graphql.configuration

import com.google.gson.Gson
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.configuration.SdkConfiguration
import com.yandex.plus.core.graphql.SdkConfigurationQuery
import com.yandex.plus.core.graphql.exception.GraphQLException
import com.yandex.plus.core.graphql.internal.awaitQuery
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import locale.LocaleProvider
import localization.getLanguage
import repository.SdkConfigurationRepository
import type.PLATFORM
import com.apollographql.apollo.ApolloClient

internal class GraphQLSdkConfigurationRepository(
    private val apolloClient: ApolloClient,
    gson: Gson,
    private val userId: String?,
    private val serviceName: String,
    private val localeProvider: LocaleProvider,
    private val ioDispatcher: CoroutineDispatcher,
    private val defaultDispatcher: CoroutineDispatcher
) : SdkConfigurationRepository {

    /**
     * Sent with every query as the sdkVersion argument.
     */
    private val sdkVersion = "62.0.0"

    /**
     * Lazy, so the mapper is only created once a domain key is actually present in a response.
     */
    private val mapper: SdkConfigurationMapper by lazy {
        SdkConfigurationMapper(gson)
    }

    override suspend fun getSdkConfiguration(): SdkConfiguration? {
        val locale = localeProvider.getLanguage()
        PlusSdkLogger.info(PlusLogTag.SDK, "getSdkConfiguration() language=$locale")
        // A missing user id is sent as an empty string.
        val query = SdkConfigurationQuery(
            userId = userId ?: "",
            language = locale,
            target = PLATFORM.ANDROID.toString(),
            sdkVersion = sdkVersion,
            serviceId = serviceName
        )

        // Only GraphQLException is turned into null; any other exception from awaitQuery,
        // including cancellation, propagates to the caller.
        val response = withContext(ioDispatcher) {
            try {
                apolloClient.awaitQuery(query)
            } catch (ignored: GraphQLException) {
                PlusSdkLogger.error(PlusLogTag.SDK, "apolloClient.awaitQuery() failed!", null)
                null
            }
        }

        PlusSdkLogger.debug(PlusLogTag.SDK, "getSdkConfiguration() response=$response")
        return response?.let {
            withContext(defaultDispatcher) {
                // A response without data yields the default configuration
                val keyValues = it.data?.configs?.items?.associate { item ->
                    val keyValue = item.node.sdkConfigurationKeyValueFragment
                    // associate keeps the last value when a key repeats.
                    keyValue.key to keyValue.value
                } ?: return@withContext SdkConfiguration.default
                // Malformed values become null rather than failing, e.g. "300ms" gives null from
                // toLongOrNull and "yes" gives false from toBoolean; only the base URL is trimmed.
                SdkConfiguration(
                    plusHomeBaseUrl = keyValues["plusHomeBaseUrl"]?.trim(),
                    readyJsMessageTimeout = keyValues["readyJsMessageTimeoutMillis"]?.toLongOrNull(),
                    animationDuration = keyValues["animationDurationMillis"]?.toLongOrNull(),
                    hostsForOpenInSystem = keyValues["hostsForOpenInSystem"]?.let(mapper::parseDomains),
                    allowedDomains = keyValues["allowedDomains"]?.let(mapper::parseDomains),
                    onJsMessageAllowedDomains = keyValues["jsBridgeAllowedDomains"]?.let(mapper::parseDomains),
                    forbiddenDomains = keyValues["forbiddenDomains"]?.let(mapper::parseDomains),
                    hideThresholdAndroid = keyValues["hideThresholdAndroid"]?.toLongOrNull(),
                    downwardScrollFrictionAndroid =
                        keyValues["downwardScrollFrictionAndroid"]?.toLongOrNull(),
                    isPanelDiagnosticEnabled = keyValues["isPanelDiagnosticEnabled"]?.toBoolean(),
                    isBadgeDiagnosticEnabled = keyValues["isBadgeDiagnosticEnabled"]?.toBoolean()
                )
            }
        }
    }
}

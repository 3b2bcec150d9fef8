/*
 * Fetches the SDK configuration over GraphQL and builds an SdkConfiguration from it. The query is
 * built from the given params with the platform fixed to Android. The awaited response is
 * flattened into a key-to-value map, and four known keys are read from that map. Any key missing
 * from the map leaves its field null.
 */
package com.yandex.plus.home.graphql.configuration.data.repositories

import c5.b_2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yandex.plus.core.data.configuration.SdkConfiguration
import com.yandex.plus.core.graphql.SdkConfigurationQuery
import com.yandex.plus.core.graphql.exception.GraphQLParseException
import com.yandex.plus.core.graphql.internal.awaitQuery
import configconverter.SdkConfigurationConverter
import configparams.ConfigurationParams
import configsource.RemoteConfigurationSource
import type.PLATFORM

internal class SdkConfigurationGraphQLRepository(
    gson: Gson,
    private val apolloClient: b_2,
) : RemoteConfigurationSource {

    private val gsonParser = SdkConfigurationConverter(gson)

    override suspend fun getConfiguration(params: ConfigurationParams): SdkConfiguration {
        val query = SdkConfigurationQuery(params.service, params.sdkVersion, PLATFORM.ANDROID.toString(), params.appVersion, params.locale)
        // A null b on the query result throws GraphQLParseException instead of producing an empty
        // configuration.
        val response = apolloClient.awaitQuery(query).b
            ?: throw GraphQLParseException("SDK configuration response data is null")
        val attributes = response.plusSdkConfiguration.configurations.toAttributesMap()
        // The numeric fields use toInt, so a non-numeric value throws NumberFormatException. The
        // hosts value is decoded with a TypeToken for List<String>, and toSet then removes
        // duplicate hosts. For example, only "animationDurationMillis" to "300" gives
        // animationDurationMillis = 300 and leaves every other field null.
        return SdkConfiguration(
            plusHomeBaseUrl = attributes[PLUS_HOME_BASE_URL],
            skeletonTimeoutMillis = attributes[READY_MESSAGE_TIMEOUT_MILLIS]?.toInt(),
            animationDurationMillis = attributes[ANIMATION_DURATION_MILLIS]?.toInt(),
            hostsForOpenInSystem = attributes[HOSTS_FOR_OPEN_IN_SYSTEM]
                ?.let { gsonParser.gson.h(it, object : TypeToken<List<String>>() {}.b) as List<String> }
                ?.toSet()
        )
    }

    /**
     * When two configurations share a key, associate keeps the later value.
     */
    private fun List<SdkConfigurationQuery.Configuration>.toAttributesMap(): Map<String, String> {
        return associate { it.configurationInput.attribute.let { it.key to it.value } }
    }

    private companion object {
        const val PLUS_HOME_BASE_URL = "plusHomeBaseUrl"
        const val READY_MESSAGE_TIMEOUT_MILLIS = "readyMessageTimeoutMillis"
        const val ANIMATION_DURATION_MILLIS = "animationDurationMillis"
        const val HOSTS_FOR_OPEN_IN_SYSTEM = "hostsForOpenInSystem"
    }
}

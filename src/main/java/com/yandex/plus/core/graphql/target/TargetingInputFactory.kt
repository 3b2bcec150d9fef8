/*
 * Builds the GraphQL TargetingInput that describes the current client. It gathers values from the
 * injected collaborators: ids, experiments, locale, geolocation and the suspend restriction-mode
 * provider. It adds fixed values for app version, SDK version, platform and service. Callers must
 * be in a coroutine because the restriction mode is fetched through a suspend lambda.
 */
package com.yandex.plus.core.graphql.target

import com.apollographql.apollo.api.Input
import experiments.ExperimentsManager
import geolocation.GeoLocationInputFactory
import locale.LocaleProvider
import locale.localeString
import type.CONSUMER_TYPE
import type.PLATFORM
import type.RestrictionMode
import type.TargetingInput

public class TargetingInputFactory(
    private val geoLocationInputFactory: GeoLocationInputFactory,
    private val service: String,
    private val experimentsManager: ExperimentsManager,
    private val appVersion: String,
    private val localeProvider: LocaleProvider,
    private val idsProvider: PlusSdkParams,
    private val restrictionModeProvider: suspend () -> RestrictionMode,
) {

    /**
     * Sent as the SDK version input; CommonInterceptors uses the same literal in its User-Agent,
     * so update both together.
     */
    private val sdkVersion: String = "62.0.0"

    /**
     * Nullable arguments are passed through Input.optional, so a caller can leave scope, consumer
     * type, country or context unset.
     */
    public suspend fun createTargetingInput(
        scope: String?,
        consumerType: CONSUMER_TYPE?,
        country: String? = null,
        context: String? = null,
    ): TargetingInput {
        // Fetched once, so testIds and flags come from the same experiments result; if it is null,
        // both inputs get null through the safe calls.
        val experiments = experimentsManager.getExperiments()
        // Positional arguments; Input.absent() marks an input that is left unset
        return TargetingInput(
            Input.optional(idsProvider.idsTestKeys()),
            Input.optional(appVersion),
            Input.optional(country),
            Input.optional(consumerType),
            Input.absent(),
            Input.optional(experiments?.testIds),
            Input.absent(),
            localeProvider.localeString(),
            Input.absent(),
            Input.optional(geoLocationInputFactory.create()),
            Input.absent(),
            Input.optional(context),
            Input.optional(scope),
            Input.optional(PLATFORM.ANDROID),
            Input.absent(),
            Input.optional(restrictionModeProvider.invoke()),
            Input.optional(sdkVersion),
            Input.absent(),
            service,
            Input.absent(),
            Input.optional(experiments?.flags),
            Input.absent(),
        )
    }
}

package com.yandex.plus.core.graphql.target

import a5.i_2
import im0.PlusSdkParams
import in0.ExperimentsManager
import nn0.GeoLocationInputFactory
import rn0.LocaleProvider
import rn0.localeString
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
     * Same value as SDK_VERSION in CommonInterceptors.kt; change both together.
     */
    private val sdkVersion: String = "62.0.0"

    /**
     * Suspends because the restriction mode provider does. Country and context default to null.
     */
    public suspend fun createTargetingInput(
        scope: String,
        consumerType: CONSUMER_TYPE,
        country: String? = null,
        context: String? = null,
    ): TargetingInput {
        // Read once, so keys and flags below come from the same snapshot. When null, both are
        // passed as null.
        val experiments = experimentsManager.getExperiments()
        // Positional arguments; i_2.a() marks an input that is left unset
        return TargetingInput(
            i_2.b(idsProvider.idsTestKeys()),
            i_2.b(appVersion),
            i_2.b(country),
            i_2.b(consumerType),
            i_2.a(),
            i_2.b(experiments?.keys?.toList()),
            i_2.a(),
            localeString(localeProvider),
            i_2.a(),
            i_2.b(geoLocationInputFactory.create()),
            i_2.a(),
            i_2.b(context),
            i_2.b(scope),
            i_2.b(PLATFORM.ANDROID),
            i_2.a(),
            i_2.b(restrictionModeProvider.invoke()),
            i_2.b(sdkVersion),
            i_2.a(),
            service,
            i_2.a(),
            i_2.b(experiments?.flags),
            i_2.a(),
        )
    }
}

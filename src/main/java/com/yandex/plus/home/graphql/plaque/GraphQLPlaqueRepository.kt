/*
 * Fetches plaques over GraphQL and reports that a plaque was seen. getPlaque sends a PlaqueQuery
 * with the features and size hint, then hands the plaque definitions to a lazily built
 * PlaqueMapper together with the templates and switch states. reportPlaqueSeen sends a
 * PlaqueSeenMutation only when a user id exists. It throws when the response carries errors.
 */
package com.yandex.plus.home.graphql.plaque

import c5.b_2
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.graphql.PlaqueQuery
import com.yandex.plus.core.graphql.exception.GraphQLMutationException
import com.yandex.plus.core.graphql.exception.GraphQLParseException
import com.yandex.plus.core.graphql.internal.executeMutation
import com.yandex.plus.core.graphql.internal.executeQuery
import d5.h_2
import images.ImageLoader
import json.JsonParser
import kotlinx.coroutines.CoroutineDispatcher
import logging.toLogString
import mutations.PlaqueSeenMutation
import plaquemappers.ActionMapper
import plaquemappers.ConditionMapper
import plaquemappers.DisplaySettingsMapper
import plaques.Plaque
import plaques.PlaqueRepository
import plaques.SupportedFeature
import settings.SettingsProvider
import switches.SwitchState
import com.yandex.plus.core.graphql.target.TargetingInputFactory

internal class GraphQLPlaqueRepository(
    private val apolloClient: b_2,
    private val targetingInputFactory: TargetingInputFactory,
    private val supportedFeatures: List<SupportedFeature>,
    private val userIdProvider: () -> Long?,
    private val settingsProvider: SettingsProvider,
    private val jsonParser: JsonParser,
    private val imageLoader: ImageLoader,
    private val ioDispatcher: CoroutineDispatcher,
    private val sizeHint: Int,
) : PlaqueRepository {
    private val displaySettingsMapper by lazy { DisplaySettingsMapper(settingsProvider) }
    private val conditionMapper by lazy { ConditionMapper() }
    private val actionMapper by lazy { ActionMapper() }
    /**
     * The first read of plaqueMapper also forces the three lazy mappers above, because their
     * values are passed as arguments. All four are then reused on later calls.
     */
    private val plaqueMapper by lazy {
        PlaqueMapper(
            settingsProvider,
            jsonParser,
            imageLoader,
            ioDispatcher,
            displaySettingsMapper,
            conditionMapper,
            actionMapper
        )
    }

    override suspend fun getPlaque(
        templates: Map<String, String>,
        switchesStates: Map<String, SwitchState>,
        defaultSwitchState: SwitchState?
    ): List<Plaque> {
        // A new targeting input is built on each call, with all three arguments null.
        val targetingInput = targetingInputFactory.create(null, null, null)

        PlusSdkLogger.debug(
            tag = PlusLogTag.SDK,
            message = "getPlaque() ${targetingInput.toLogString()}, sizeHint=$sizeHint, templates=$templates, switchesStates=$switchesStates, defaultSwitchState=$defaultSwitchState"
        )
        // Mapping any supported feature to a query input always fails
        val featureInputList = supportedFeatures.map {
            // This lambda runs once per element, so the call only gets past this point when
            // supportedFeatures is empty, which gives an empty input list.
            throw NullPointerException("type")
        }
        val request = PlaqueQuery(
            features = h_2.c.b(featureInputList),
            sizeHint = h_2.c.b(sizeHint),
            targetingInput = targetingInput,
        )

        val response = apolloClient.executeQuery(request)

        PlusSdkLogger.info(PlusLogTag.SDK, "getPlaque() response=$response")

        // A null at any step of this chain raises GraphQLParseException instead of returning an
        // empty list.
        val plaqueDefinitions = response.b?.plaque?.fragments?.plaqueDefinitions
            ?: throw GraphQLParseException("plaque response data is null")

        // The templates, switch states and default state are passed through unchanged, and the
        // mapper builds the returned list from them.
        return plaqueMapper.mapPlaques(plaqueDefinitions, templates, switchesStates, defaultSwitchState)
    }

    override suspend fun reportPlaqueSeen(plaqueId: String, seenContext: String?) {
        val userId = userIdProvider()
        // A null id means there is no authorized user, so the method logs and returns without a
        // network call.
        if (userId == null) {
            PlusSdkLogger.debug(PlusLogTag.SDK, "reportPlaqueSeen() is not needed because of unauthorized user")
            return
        }
        val targetingInput = targetingInputFactory.create(null, null, null)

        PlusSdkLogger.debug(
            tag = PlusLogTag.SDK,
            message = "reportPlaqueSeen() ${targetingInput.toLogString()}, plaqueId=$plaqueId, seenContext=$seenContext"
        )
        val request = PlaqueSeenMutation(
            targetingInput = targetingInput,
            plaqueId = plaqueId,
            seenContext = h_2.c.b(seenContext)
        )
        val response = apolloClient.executeMutation(request)

        PlusSdkLogger.info(PlusLogTag.SDK, "reportPlaqueSeen() response=$response")

        // A null or empty value here counts as success. Anything else is thrown inside
        // GraphQLMutationException with the value in its message.
        if (!response.c.isNullOrEmpty()) {
            throw GraphQLMutationException("plaqueSeen mutation was failed! (errors = ${response.c})")
        }
    }
}

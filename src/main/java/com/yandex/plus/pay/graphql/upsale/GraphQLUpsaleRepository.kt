/*
 * Fetches an upsale offer for a targeting id with an Apollo GraphQL query and turns the response
 * into one Upsale variant. getUpsale builds the query inputs from TargetingInputFactory and the
 * optional purchased subscription, then awaits the query and checks the response. It then reads
 * the light and dark fragments side by side and maps them with the GraphQLEntitiesMapper instance.
 */
package com.yandex.plus.pay.graphql.upsale

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.upsale.Upsale
import com.yandex.plus.core.graphql.UpsaleQuery
import com.yandex.plus.core.graphql.exception.GraphQLParseException
import com.yandex.plus.core.graphql.internal.awaitQuery
import input.InputHelper
import mapper.GraphQLEntitiesMapper
import purchase.PurchasedSubscription
import com.yandex.plus.core.graphql.target.TargetingInputFactory
import type.CURRENCY
import type.PurchasedSubscriptionInput
import upsale.UpsaleRepository
import validation.ResponseChecker

internal class GraphQLUpsaleRepository(
    private val apolloClient: ApolloClient,
    private val targetingInputFactory: TargetingInputFactory
) : UpsaleRepository {

    /**
     * Gives the mapping block below its receiver scope, where the template fragments are converted
     * with toTemplate.
     */
    private val mapper = GraphQLEntitiesMapper()

    /**
     * Returns null when the response has none of the link, subscription or tariff parts. Throws
     * GraphQLParseException when data is missing or mapping fails.
     */
    override suspend fun getUpsale(
        targetingId: String,
        purchasedSubscription: PurchasedSubscription?
    ): Upsale? {
        // All three arguments are null, so the targeting input holds only what the factory fills
        // in itself.
        val targetingInput = targetingInputFactory.createTargetingInput(null, null, null)
        PlusSdkLogger.debug(PlusLogTag.SDK, "getUpsale() productId=$targetingId" + "purchasedSubscription=$purchasedSubscription, ${GraphQLEntitiesMapper.toLogString(targetingInput)}")

        // Platform and region come from the same targeting input logged above, so the log shows
        // the values this query uses.
        val platform = GraphQLEntitiesMapper.extractPlatform(targetingInput)
        val gpsId = GraphQLEntitiesMapper.extractRegion(targetingInput)
        // Without a purchased subscription, the query gets Input.absent() instead of a wrapped
        // PurchasedSubscriptionInput.
        val purchasedSubscriptionInput = purchasedSubscription?.run {
            Input.optional(
                InputHelper.wrapInput(
                    PurchasedSubscriptionInput(
                        currency = CURRENCY.safeValueOf(currency),
                        productFamilies = Input.optional(productIds),
                        tariffs = Input.optional(tariffIds),
                        offers = Input.optional(offerIds),
                        price = price,
                        promocodes = Input.optional(promocodeIds),
                        services = Input.optional(serviceIds)
                    )
                )
            )
        } ?: Input.absent()

        val query = UpsaleQuery(
            target = targetingId,
            platform = platform,
            region = gpsId,
            purchasedSubscription = purchasedSubscriptionInput
        )
        // Failures from awaitQuery or ResponseChecker.check are thrown before the runCatching
        // block below, so they reach the caller without being turned into GraphQLParseException.
        val response = apolloClient.awaitQuery(query)
        ResponseChecker.check(response)
        PlusSdkLogger.info(PlusLogTag.SDK, "getUpsale() response=$response")

        // A response that passes the check can still lack data; that case becomes a parse error
        // with a message and no cause.
        val data = response.data ?: throw GraphQLParseException("upsale response data is null")

        // Any failure while mapping the response is reported as a parse error
        return runCatching {
            with(mapper) {
                val upsalePart = data.upsale.fragments.upsaleFragment
                // The dark upsale is read alongside the light one, but only its template is used,
                // as the dark argument to toTemplate.
                val darkUpsalePart = data.darkUpsale.fragments.darkUpsaleFragment

                val linkPart = upsalePart.link?.fragments?.upsaleLinkFragment
                val darkLinkPart = darkUpsalePart.link?.fragments?.darkUpsaleLinkFragment

                val subscriptionPart = upsalePart.subscription?.fragments?.upsaleSubscriptionFragment
                val darkSubscriptionPart = darkUpsalePart.subscription?.fragments?.darkSubscriptionUpsaleFragment

                val tariffPart = upsalePart.tariff?.fragments?.tariffUpsaleFragment
                val darkTariffPart = darkUpsalePart.tariff?.fragments?.darkTariffUpsaleFragment

                // Branch order sets priority: if the response has both a link and a tariff part,
                // the result is Upsale.Link and the tariff is ignored. Dark parts are never tested
                // here, so a dark part without its light counterpart produces nothing.
                when {
                    linkPart != null -> {
                        val linkTemplate = linkPart.template.fragments.templateFragment
                        // This is null when the dark response has no link, and toTemplate then
                        // receives null for the dark template.
                        val darkLinkTemplate = darkLinkPart?.fragments?.templateHolder?.darkTemplateFragment

                        Upsale.Link(
                            title = linkPart.title,
                            url = linkPart.url,
                            template = linkTemplate.toTemplate(darkLinkTemplate)
                        )
                    }
                    subscriptionPart != null -> {
                        val subscriptionTemplate = subscriptionPart.template.fragments.templateFragment
                        val darkSubscriptionTemplate = darkSubscriptionPart?.fragments?.templateHolder?.darkTemplateFragment

                        Upsale.Subscription(
                            title = subscriptionPart.title,
                            url = subscriptionPart.url,
                            template = subscriptionTemplate.toTemplate(darkSubscriptionTemplate)
                        )
                    }
                    tariffPart != null -> {
                        val tariffTemplate = tariffPart.template.fragments.templateFragment
                        val darkTariffTemplate = darkTariffPart?.fragments?.templateHolder?.darkTemplateFragment

                        Upsale.Tariff(
                            title = tariffPart.title,
                            url = tariffPart.url,
                            tariffIds = tariffPart.tariffIds,
                            template = tariffTemplate.toTemplate(darkTariffTemplate)
                        )
                    }
                    else -> null
                }
            }
        }.getOrElse { throw GraphQLParseException(null, it) }
    }
}

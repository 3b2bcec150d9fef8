/*
 * Fetches partner account link screens for a list of offer ids through a GraphQL query and turns
 * each returned screen into a LinkScreen model. The work runs on the injected IO dispatcher. The
 * query carries the current locale's language in upper case. The response goes through
 * ResponseChecker and is logged before its data is mapped, with each light and dark color or icon
 * pair combined into one themed value.
 */
package com.yandex.plus.pay.graphql.offers

import com.google.gson.Gson
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.core.graphql.PartnerLinkScreensQuery
import com.yandex.plus.core.graphql.exception.GraphQLParseException
import com.yandex.plus.core.graphql.internal.awaitQuery
import com.apollographql.apollo.ApolloClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import locale.LocaleProvider
import mapper.GsonMapper
import model.LinkScreen
import repository.PartnerAccountRepository
import validation.ResponseChecker

internal class GraphQLPartnerAccountRepository(
    private val apolloClient: ApolloClient,
    private val localeProvider: LocaleProvider,
    gson: Gson,
    private val ioDispatcher: CoroutineDispatcher,
) : PartnerAccountRepository {

    /**
     * Built once per repository from the given Gson; only its gsonMapper is used, for colors.
     */
    private val responseMapper = ResponseMapper(GsonMapper(gson))

    override suspend fun getLinkScreens(
        offerIds: List<String>,
    ): List<LinkScreen> = withContext(ioDispatcher) {
        // Locale language upper-cased, so "en" is sent as "EN".
        val language = localeProvider.provideLocale().language.uppercase()
        val query = PartnerLinkScreensQuery(
            language = language,
            optionNames = offerIds,
        )
        // apply hands back the response itself after ResponseChecker has run on it.
        val response = apolloClient.awaitQuery(query).apply {
            ResponseChecker.check(this)
        }
        PlusSdkLogger.log(PlusLogTag.TRACE, "getLinkScreens(offerIds=$offerIds) response=$response")
        // Missing data fails with GraphQLParseException instead of yielding an empty list.
        val result = response.data ?: throw GraphQLParseException("getLinkScreens() response data is null")
        val mapper = responseMapper.gsonMapper

        // Null screens are dropped, so the result can hold fewer entries than offerIds; the
        // remaining screens keep their order.
        result.partnerLinkScreens.screens.filterNotNull().map {
            LinkScreen(
                isLinked = it.linked,
                partnerUrl = it.partnerUrl,
                text = LinkScreen.Text(
                    title = it.title,
                    subtitle = it.subtitle,
                ),
                button = LinkScreen.Button(
                    text = it.buttonText,
                    textColor = mapper.mapColor(it.lightButtonTextColor, it.darkButtonTextColor),
                    color = mapper.mapColor(it.lightButtonColor, it.darkButtonColor),
                    icon = PlusThemedImage(
                        light = it.lightIconUrl,
                        dark = it.darkIconUrl,
                    )
                ),
                skip = LinkScreen.Skip(
                    text = it.skipText
                )
            )
        }
    }
}

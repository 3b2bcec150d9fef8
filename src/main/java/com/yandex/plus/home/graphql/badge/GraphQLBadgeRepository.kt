/*
 * Fetches the badge over GraphQL: getBadge builds targeting input from the factory, wraps it in a
 * BadgeQuery and hands it to requestBadgeSafely. That method runs the query and maps non-null
 * response data to a Success through a lazily built mapper. Any timeout, query, parse or mapping
 * failure becomes a Fallback carrying a default badge and the error. Cancellation other than a
 * timeout is rethrown.
 */
package com.yandex.plus.home.graphql.badge

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.core.graphql.BadgeQuery
import com.yandex.plus.core.graphql.exception.GraphQLParseException
import com.yandex.plus.core.graphql.internal.executeQuery
import com.yandex.plus.core.graphql.target.TargetingInputFactory
import com.yandex.plus.home.graphql.badge.mappers.BadgeMapper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kq0.ColorMapper
import model.BadgeResult
import repository.BadgeRepository
import targeting.toLogString
import targeting.toSpendingNotificationInput
import targeting.toTargetingInput
import z4.b_2

public class GraphQLBadgeRepository(
    private val apolloClient: b_2,
    private val targetingInputFactory: TargetingInputFactory,
) : BadgeRepository {

    /**
     * Built on first use and reused by every later call.
     */
    private val badgeMapper: BadgeMapper by lazy {
        BadgeMapper(
            colorMapper = ColorMapper()
        )
    }

    override suspend fun getBadge(): BadgeResult {
        val input = targetingInputFactory.createTargetingInput(null, null)
        PlusSdkLogger.debug(PlusLogTag.SDK, "getBadge() ${input.toLogString()}")
        // The same input supplies both the targeting part and the spending-notification part of
        // the query.
        val query = BadgeQuery(
            targetingInput = input.toTargetingInput(),
            spendingNotificationInput = input.toSpendingNotificationInput()
        )
        return requestBadgeSafely(query)
    }

    private suspend fun requestBadgeSafely(query: BadgeQuery): BadgeResult {
        // A timeout falls back to the default badge; any other cancellation is propagated.
        val responseResult = try {
            Result.success(apolloClient.executeQuery(query))
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        return responseResult
            .mapCatching { res ->
                PlusSdkLogger.info(PlusLogTag.SDK, "getBadge() response=$res")
                // Missing data becomes a failure inside mapCatching, so it also ends in the
                // fallback.
                val data = res.b ?: throw GraphQLParseException("Badge response data is null")
                val badgeInfo = badgeMapper.mapToBadge(data)
                BadgeResult.Success(
                    badge = badgeInfo.badge,
                    items = badgeInfo.items,
                )
            }
            .getOrElse { e ->
                PlusSdkLogger.error(PlusLogTag.SDK, "getBadge() error catching, fallback to default config", e)
                // The default badge leaves every field null except the seventh, which is true.
                BadgeResult.Fallback(
                    badge = Badge(null, null, null, null, null, null, true, null, null),
                    error = e,
                )
            }
    }
}

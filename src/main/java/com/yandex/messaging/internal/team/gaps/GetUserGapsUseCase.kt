/*
 * Returns a user's gaps from a per-user memory cache, or on a miss fetches them through the
 * current user component's gap repository on the main dispatcher and caches them. In any
 * environment other than PRODUCTION_TEAM it returns an empty list without touching the cache or
 * the network.
 */
package com.yandex.messaging.internal.team.gaps

import cache.MemoryCache
import com.yandex.messaging.MessengerEnvironment
import com.yandex.messaging.internal.authorized.UserComponentHolder
import com.yandex.messaging.internal.authorized.userComponentFlow
import com.yandex.messaging.internal.entities.UserGap
import coroutines.DispatcherProvider
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import usecase.SuspendUseCase

internal class GetUserGapsUseCase(
    private val userComponentHolder: UserComponentHolder,
    private val dispatchers: DispatcherProvider,
    private val environment: MessengerEnvironment
) : SuspendUseCase<String, List<UserGap>> {
    private val userGapsCache = MemoryCache<String, List<UserGap>>(100)

    private suspend fun retrieveFromNetwork(userId: String): List<UserGap> {
        // Suspends until the user component flow emits, then uses only that first component.
        val component = userComponentHolder.userComponentFlow().first()
        return component.gapUserRepository.getUserGaps(
            dispatcher = dispatchers.main,
            userId = userId
        )
    }

    // Gaps are only available in the team environment; results are cached per user.
    override suspend fun execute(userId: String): List<UserGap> {
        return when (environment) {
            MessengerEnvironment.PRODUCTION_TEAM -> {
                // A null from the cache falls through to the fetch, whose result is stored before
                // it is returned.
                userGapsCache.get(userId)
                    ?: withContext(dispatchers.main) {
                        val userGaps = retrieveFromNetwork(userId)
                        userGapsCache.put(userId, userGaps)
                        userGaps
                    }
            }

            else -> listOf()
        }
    }
}

/*
 * Turns the cached server badges configuration into the badge list for this app. run checks the
 * badges flag, then prepareConfig decodes the cached JSON, picks the group for Android and this
 * package, and looks up that group's badge names among the response's badges. An empty list comes
 * back when the flag is off, nothing is cached, decoding fails, or no group matches.
 */
package com.yandex.passport.internal.badges

import android.content.Context
import com.dorvivex.darkside.cookies.domain.UseCase
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.flags.Flags
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.network.backend.jsonFormat
import com.yandex.passport.internal.network.backend.requests.GetBadgesSpecificationRequest
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString

/**
 * UseCase for filtering cached badges and removing unsuitable badges.
 * In summary, this function responsible for converting server badges-configuration to the local configuration
 */
class GetAllowedBadgesUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val context: Context,
    private val badgesStorage: BadgesStorage,
    private val flagsRepository: FlagRepository,
) : UseCase<Unit, List<Badge2>>(coroutineDispatchers.io()) {
    override suspend fun run(parameters: Unit): List<Badge2> {
        return if (flagsRepository[Flags.badgesAllowed]) prepareConfig() else emptyList()
    }

    private suspend fun prepareConfig(): List<Badge2> {
        val cachedConfigString = badgesStorage.getCachedBadgesConfig() ?: return emptyList()

        // Only SerializationException is caught here, so any other exception from decoding
        // propagates to the caller.
        val response = try {
            jsonFormat.decodeFromString<GetBadgesSpecificationRequest.Response2>(cachedConfigString)
        } catch (e: SerializationException) {
            // Reports the corruption and marks the cached config as broken
            badgesStorage.notifyBadgesConfigCorrupted()
            return emptyList()
        }

        // Only the first group matching both platform and package is used, and any later duplicate
        // groups are ignored.
        val currentGroup = response.groups.firstOrNull {
            it.platform == "android" && it.packageName == context.packageName
        } ?: return emptyList()

        // If two badges share a name, associateBy keeps the last one.
        val allBadgesByName = response.badges.associateBy { it.name }
        // The result follows the group's name order, and names with no matching badge are dropped.
        // For example, names ["a", "x"] with only badge "a" defined yield one Badge2. Titles and
        // descriptions keep the same language keys as texts.
        return currentGroup.badgeNames.mapNotNull { badgeName ->
            allBadgesByName[badgeName]?.let { badge ->
                Badge2(
                    badge.name,
                    badge.attributes,
                    badge.texts.mapValues { it.value.title },
                    badge.texts.mapValues { it.value.description }
                )
            }
        }
    }
}

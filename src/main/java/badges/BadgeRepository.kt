package badges

import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.core.data.common.PlusState

/** The plus backend's badge and Plus state requests. */
interface BadgeRepository {
    suspend fun getPlusState(isAuthorized: Boolean): PlusState?

    suspend fun getBadge(place: String): BadgeResponse

    /** A place's badge, null when the backend has none, and what the backend reported about it. */
    data class BadgeResponse(val badge: Badge?, val diagnostics: List<String>)
}

package onlinestatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** A user's presence. The messenger server here tells no presence, so none is ever told. */
class OnlineStatusUseCase {
    class OnlineStatus(val online: Boolean, val lastSeenDate: Long)

    fun createFlow(guid: String): Flow<OnlineStatus> = emptyFlow()
}

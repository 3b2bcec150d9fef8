package timeline

import com.yandex.messaging.internal.storage.ChatOperations

/** The user's own seen marker of a chat moved. */
class OwnerSeenMarkerChange(val timestamp: Long)

/** What changed in a chat's stored timeline. */
class TimelineChange(val operations: ChatOperations?)

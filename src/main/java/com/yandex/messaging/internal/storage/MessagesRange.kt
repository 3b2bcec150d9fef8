package com.yandex.messaging.internal.storage

/** Messages of a chat between two timestamps, and from which end they are read. */
class MessagesRange(val fromTimestamp: Long, val toTimestamp: Long, val loadingType: LoadingType) {
    enum class LoadingType { FromNewest }
}

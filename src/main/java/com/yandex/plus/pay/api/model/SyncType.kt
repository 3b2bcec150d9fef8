package com.yandex.plus.pay.api.model

/** What a payment waits to see synced on the backend before it counts as a success. */
public enum class SyncType {
    SUBSCRIPTION, FAMILY;

    public companion object {
        public fun all(): Set<SyncType> = values().toSet()
    }
}

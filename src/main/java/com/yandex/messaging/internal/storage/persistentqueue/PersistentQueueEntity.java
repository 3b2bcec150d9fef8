/*
 * Pairs a string key with a byte array value. The constructor rejects null for prefix, key and
 * value, and keeps key and value.
 */
package com.yandex.messaging.internal.storage.persistentqueue;

import kotlin.jvm.internal.Intrinsics;

public final class PersistentQueueEntity {
    public final String key;
    public final byte[] value;

    public PersistentQueueEntity(String prefix, String key, byte[] value) {
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        this.key = key;
        this.value = value;
    }
}

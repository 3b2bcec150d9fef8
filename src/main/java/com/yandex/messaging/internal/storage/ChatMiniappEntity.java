/*
 * A field-less value class whose equals, hashCode and toString behave as if its chatId and
 * miniappUrl were both always null.
 */
package com.yandex.messaging.internal.storage;

import kotlin.jvm.internal.Intrinsics;

public final class ChatMiniappEntity {

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatMiniappEntity)) {
            return false;
        }
        // Both checks compare null with null, which Intrinsics.areEqual treats as equal, so any
        // ChatMiniappEntity passes through to true.
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // All instances are equal, so they share one hash code.
        return 0;
    }

    @Override
    public final String toString() {
        return "ChatMiniappEntity(chatId=null, miniappUrl=null)";
    }
}

package com.yandex.messaging.internal.storage.internalid;

import kotlin.jvm.internal.Intrinsics;

public final class StableChatInternalIdEntity {

    // Every instance compares equal: the entity carries no state of its own.
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StableChatInternalIdEntity)) return false;
        if (!Intrinsics.areEqual((Object) null, (Object) null)) return false;
        return true;
    }

    // All instances are equal, so they share one hash code.
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns the same fixed text for every instance and reads no field.
        return "StableChatInternalIdEntity(id=null, internalId=0)";
    }
}

/*
 * Immutable pairing of a user id with a hide timestamp. Both equals and hashCode depend on exactly
 * these two fields, and the constructor rejects a null userId.
 */
package com.yandex.messaging.internal.storage.bucket;

import kotlin.jvm.internal.Intrinsics;

public final class HiddenPrivateChatsEntity {
    public final long hideTimestamp;
    public final String userId;

    public HiddenPrivateChatsEntity(String userId, long hideTimestamp) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        this.userId = userId;
        this.hideTimestamp = hideTimestamp;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HiddenPrivateChatsEntity(userId=");
        sb.append(this.userId);
        sb.append(", hideTimestamp=");
        sb.append(this.hideTimestamp);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HiddenPrivateChatsEntity)) {
            return false;
        }
        HiddenPrivateChatsEntity that = (HiddenPrivateChatsEntity) other;
        if (!Intrinsics.areEqual(this.userId, that.userId)) {
            return false;
        }
        if (this.hideTimestamp == that.hideTimestamp) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = this.userId.hashCode();
        long timestamp = this.hideTimestamp;
        // The long is folded into an int by XORing its high and low 32-bit halves, as
        // Long.hashCode does. For example, a timestamp of 4294967297 (high half 1, low half 1)
        // folds to 0, and userId "a" then yields 97*31+0 = 3007.
        return (result * 31) + ((int)(timestamp ^ (timestamp >>> 32)));
    }
}

/*
 * Immutable value linking a user id to an internal chat id, with a sortOrder that the only
 * constructor fixes at 0. equals, hashCode and toString cover all three fields, so in practice two
 * instances match when the chat id and the user id match.
 */
package com.yandex.messaging.internal.storage.members;

import kotlin.jvm.internal.Intrinsics;

public final class AdminEntity {

    public final long internalChatId;

    public final long sortOrder;

    public final String userId;

    public AdminEntity(long internalChatId, String userId) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        // No parameter feeds sortOrder, so every instance carries 0.
        this.sortOrder = 0L;
        this.internalChatId = internalChatId;
        this.userId = userId;
    }

    @Override
    public String toString() {
        long sortOrder = this.sortOrder;
        long internalChatId = this.internalChatId;
        String userId = this.userId;
        StringBuilder sb = new StringBuilder("AdminEntity(sortOrder=");
        sb.append(sortOrder);
        sb.append(", internalChatId=");
        sb.append(internalChatId);
        sb.append(", userId=");
        sb.append(userId);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdminEntity)) {
            return false;
        }
        AdminEntity other = (AdminEntity) obj;
        if (this.sortOrder != other.sortOrder) {
            return false;
        }
        if (this.internalChatId != other.internalChatId) {
            return false;
        }
        return Intrinsics.areEqual(this.userId, other.userId);
    }

    @Override
    public int hashCode() {
        long sortOrder = this.sortOrder;
        long internalChatId = this.internalChatId;
        // Equals a 31-multiplier chain over sortOrder, internalChatId and userId: with sortOrder 0
        // and internalChatId 7 the result is (0 * 31 + 7) * 31 + userId.hashCode() = 217 + that
        // hash.
        return this.userId.hashCode() + (((((int) (sortOrder ^ (sortOrder >>> 32))) * 31) + ((int) (internalChatId ^ (internalChatId >>> 32)))) * 31);
    }
}

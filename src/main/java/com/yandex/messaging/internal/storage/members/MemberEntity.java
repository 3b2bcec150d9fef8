/*
 * Immutable value for one chat member: internal chat id, user id and a flags value, plus a
 * sortOrder that the constructor always sets to 0. equals, hashCode and toString cover sortOrder,
 * internalChatId, userId and flags in that order, and userId must be non-null.
 */
package com.yandex.messaging.internal.storage.members;

import kotlin.jvm.internal.Intrinsics;

public final class MemberEntity {
    public final long flags;
    public final long internalChatId;
    public final long sortOrder;
    public final String userId;

    public MemberEntity(long internalChatId, String userId, long flags) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        // sortOrder has no constructor parameter, so it is 0 in every instance.
        this.sortOrder = 0L;
        this.internalChatId = internalChatId;
        this.userId = userId;
        this.flags = flags;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MemberEntity(");
        sb.append("sortOrder=").append(this.sortOrder).append(", ");
        sb.append("internalChatId=").append(this.internalChatId).append(", ");
        sb.append("userId=").append(this.userId).append(", ");
        sb.append("flags=").append(this.flags).append(')');
        return sb.toString();
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MemberEntity)) return false;
        MemberEntity other = (MemberEntity) obj;
        if (this.sortOrder != other.sortOrder) return false;
        if (this.internalChatId != other.internalChatId) return false;
        if (!Intrinsics.areEqual(this.userId, other.userId)) return false;
        if (this.flags != other.flags) return false;
        return true;
    }

    @Override
    public int hashCode() {
        long sortOrder = this.sortOrder;
        long internalChatId = this.internalChatId;
        // Example: sortOrder 0, internalChatId 2 and flags 3 give 0, then 2, then 62 +
        // userId.hashCode(), then 31 * (62 + that hash) + 3, with int overflow wrapping silently.
        int result = (int) (sortOrder ^ (sortOrder >>> 32));
        result = 31 * result + (int) (internalChatId ^ (internalChatId >>> 32));
        result = 31 * result + this.userId.hashCode();
        long flags = this.flags;
        return (31 * result) + (int) (flags ^ (flags >>> 32));
    }
}

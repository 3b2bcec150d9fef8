/*
 * Holds one share target: a chat or user id, an organisation id, a display name and a sort time.
 * The constructor takes a bitmask that can replace the given sort time with -1, and rowId is
 * always null. Equality and hashing cover all six fields, with null strings counting as equal to
 * each other and hashing as 0.
 */
package com.yandex.messaging.internal.storage.share;

public final class SharingEntity {
    public final java.lang.Integer rowId;

    @androidx.annotation.Nullable
    public final java.lang.String chatId;

    @androidx.annotation.Nullable
    public final java.lang.String userId;

    @androidx.annotation.Nullable
    public final java.lang.String displayName;

    public final long orgId;

    public final long sortTime;

    public SharingEntity(@androidx.annotation.Nullable java.lang.String chatId,
                         @androidx.annotation.Nullable java.lang.String userId,
                         long orgId,
                         @androidx.annotation.Nullable java.lang.String displayName,
                         long sortTime,
                         int defaultsMask) {
        // Bit 0x20 of the mask means sortTime was omitted and defaults to -1.
        long resolvedSortTime = (defaultsMask & 0x20) != 0 ? -1L : sortTime;
        // rowId is never taken from the arguments, so every instance built here has a null rowId.
        // equals and hashCode still include it, where it always compares equal and adds 0.
        this.rowId = null;
        this.chatId = chatId;
        this.userId = userId;
        this.orgId = orgId;
        this.displayName = displayName;
        // Only bit 0x20 of the mask is read. For example, a mask of 0x21 stores -1 whatever
        // sortTime was passed, while a mask of 0x01 keeps the given sortTime.
        this.sortTime = resolvedSortTime;
    }

    @java.lang.Override
    public final java.lang.String toString() {
        return "SharingEntity(rowId=" + this.rowId + ", chatId=" + this.chatId + ", userId=" + this.userId + ", orgId=" + this.orgId + ", displayName=" + this.displayName + ", sortTime=" + this.sortTime + ')';
    }

    @java.lang.Override
    public final boolean equals(java.lang.Object other) {
        SharingEntity otherObj;
        if (this == other) return true;
        if (!(other instanceof SharingEntity)) return false;
        otherObj = (SharingEntity) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.rowId, otherObj.rowId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.chatId, otherObj.chatId)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.userId, otherObj.userId)) return false;
        // The two long fields are compared by value, so a default sortTime of -1 differs from any
        // explicit sort time.
        if (this.orgId != otherObj.orgId) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.displayName, otherObj.displayName))
            return false;
        if (this.sortTime != otherObj.sortTime) return false;

        return true;
    }

    @java.lang.Override
    public final int hashCode() {
        // The hash starts from rowId, which is always null here and so contributes 0. Each later
        // field is added after multiplying the running value by 31, and the longs are folded by
        // XOR-ing their high and low halves.
        int result = ((this.rowId == null) ? 0 : this.rowId.hashCode());
        result = (result * 31);
        result = (result + ((this.chatId == null) ? 0 : this.chatId.hashCode()));
        result = (result * 31);
        result = (result + ((this.userId == null) ? 0 : this.userId.hashCode()));
        result = (result * 31 + ((int) (this.orgId ^ (this.orgId >>> 32))));
        result = (result * 31 + ((this.displayName == null) ? 0 : this.displayName.hashCode()));
        result = (result * 31 + ((int) (this.sortTime ^ (this.sortTime >>> 32))));
        return result;
    }
}

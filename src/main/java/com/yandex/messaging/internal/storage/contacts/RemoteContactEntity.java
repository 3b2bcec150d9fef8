/*
 * Immutable value for a contact record keyed by user and phone identifiers, with an optional row
 * id, an optional contact name and a deleted marker. The constructor requires userId and phoneId;
 * equals, hashCode and toString all cover the five fields in the same order.
 */
package com.yandex.messaging.internal.storage.contacts;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteContactEntity {
    /**
     * Boxed so it can be null; null hashes to 0, and Intrinsics.areEqual treats two null rowIds as
     * equal.
     */
    public final Long rowId;
    public final String userId;
    public final String phoneId;
    public final boolean deleted;
    public final String contactName;

    public RemoteContactEntity(Long rowId, String userId, String phoneId,
                               boolean deleted, String contactName) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(phoneId, "phoneId");
        this.rowId = rowId;
        this.userId = userId;
        this.phoneId = phoneId;
        this.deleted = deleted;
        this.contactName = contactName;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteContactEntity)) {
            return false;
        }
        RemoteContactEntity other = (RemoteContactEntity) obj;
        if (!Intrinsics.areEqual(this.rowId, other.rowId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userId, other.userId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.phoneId, other.phoneId)) {
            return false;
        }
        if (this.deleted != other.deleted) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contactName, other.contactName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain in field order: rowId (0 when null), userId, phoneId, deleted as 1
        // or 0, then contactName (0 when null). Example: a null rowId starts the chain at 0, so
        // the first step is 0 * 31 + userId.hashCode().
        return ((((((((this.rowId == null ? 0 : this.rowId.hashCode()) * 31)
                + this.userId.hashCode()) * 31)
                + this.phoneId.hashCode()) * 31)
                + (this.deleted ? 1 : 0)) * 31)
                + (this.contactName == null ? 0 : this.contactName.hashCode());
    }

    @Override
    public String toString() {
        return "RemoteContactEntity(rowId=" + this.rowId
                + ", userId=" + this.userId
                + ", phoneId=" + this.phoneId
                + ", deleted=" + this.deleted
                + ", contactName=" + this.contactName + ")";
    }
}

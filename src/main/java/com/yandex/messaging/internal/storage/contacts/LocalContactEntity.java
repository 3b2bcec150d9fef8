/*
 * Immutable value holder for one contact row, bundling upload, system, remote and lookup
 * identifiers with a display name, phone data, a last-contact time and dirty and deleted markers.
 * The constructor rejects null uploadId, phone and lookupId, which lets hashCode dereference those
 * three without guards, while remoteId, displayName and phoneId may be null. equals, hashCode and
 * toString each cover all ten fields in declaration order, so two entities match only when every
 * field matches.
 */
package com.yandex.messaging.internal.storage.contacts;

import support.ViewCacheFactory;

import kotlin.jvm.internal.Intrinsics;

public final class LocalContactEntity {

    public final String uploadId;
    public final long systemId;
    /**
     * May be null, as may displayName and phoneId; a null hashes to 0, and two nulls compare
     * equal.
     */
    public final String remoteId;
    public final String displayName;
    public final String phone;
    public final String phoneId;
    /**
     * Compared as a raw long; hashCode folds its upper and lower 32 bits together by XOR.
     */
    public final long lastTimeContacted;
    public final boolean dirty;
    public final boolean deleted;
    public final String lookupId;

    public LocalContactEntity(String uploadId, long systemId, String remoteId, String displayName,
                              String phone, String phoneId, long lastTimeContacted, boolean dirty, boolean deleted,
                              String lookupId) {
        // The checks run before any field is assigned, so a null here makes the constructor fail
        // without returning an object.
        Intrinsics.checkNotNullParameter(uploadId, "uploadId");
        Intrinsics.checkNotNullParameter(phone, "phone");
        Intrinsics.checkNotNullParameter(lookupId, "lookupId");
        this.uploadId = uploadId;
        this.systemId = systemId;
        this.remoteId = remoteId;
        this.displayName = displayName;
        this.phone = phone;
        this.phoneId = phoneId;
        this.lastTimeContacted = lastTimeContacted;
        this.dirty = dirty;
        this.deleted = deleted;
        this.lookupId = lookupId;
    }

    /**
     * Fields are compared in declaration order, returning at the first mismatch: strings through
     * the null-safe Intrinsics.areEqual, longs and booleans with !=.
     */
    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalContactEntity)) {
            return false;
        }
        LocalContactEntity other = (LocalContactEntity) obj;
        if (!Intrinsics.areEqual(this.uploadId, other.uploadId)) {
            return false;
        }
        if (this.systemId != other.systemId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.remoteId, other.remoteId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, other.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.phone, other.phone)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.phoneId, other.phoneId)) {
            return false;
        }
        if (this.lastTimeContacted != other.lastTimeContacted) {
            return false;
        }
        if (this.dirty != other.dirty) {
            return false;
        }
        if (this.deleted != other.deleted) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lookupId, other.lookupId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain in field order where each long adds (int)(v ^ (v >>> 32)), so
        // systemId 5 adds 5 while 0x100000001 adds 1 ^ 1 = 0, and int overflow wraps silently.
        int uploadIdHash = this.uploadId.hashCode();
        int result = (31 * ((31 * uploadIdHash) + ((int) (this.systemId ^ (this.systemId >>> 32)))))
                + (this.remoteId == null ? 0 : this.remoteId.hashCode());
        int displayNameHash = this.displayName == null ? 0 : this.displayName.hashCode();
        // The phone term goes through ViewCacheFactory.combineHash, given phone, the running value
        // already multiplied by 31, and 31; its result becomes the running value before phoneId is
        // added.
        int combinedHash = ViewCacheFactory.combineHash(this.phone, ((result * 31) + displayNameHash) * 31, 31);
        String phoneId = this.phoneId;
        int result2 = combinedHash + (phoneId == null ? 0 : phoneId.hashCode());
        // Booleans add 1 or 0 before the next multiply, and lookupId comes last without a null
        // guard because the constructor forbids null.
        return (((((((result2 * 31) + ((int) (this.lastTimeContacted ^ (this.lastTimeContacted >>> 32)))) * 31) + (this.dirty ? 1 : 0))
                * 31) + (this.deleted ? 1 : 0)) * 31) + this.lookupId.hashCode();
    }

    @Override
    public String toString() {
        String uploadId = this.uploadId;
        long systemId = this.systemId;
        String remoteId = this.remoteId;
        String displayName = this.displayName;
        String phone = this.phone;
        String phoneId = this.phoneId;
        long lastTimeContacted = this.lastTimeContacted;
        boolean dirty = this.dirty;
        boolean deleted = this.deleted;
        String lookupId = this.lookupId;
        // Each field prints as name=value in declaration order, and a null string appears as the
        // text null.
        StringBuilder sb = new StringBuilder();
        sb.append("LocalContactEntity(");
        sb.append("uploadId=");
        sb.append(uploadId);
        sb.append(", ");
        sb.append("systemId=");
        sb.append(systemId);
        sb.append(", ");
        sb.append("remoteId=");
        sb.append(remoteId);
        sb.append(", ");
        sb.append("displayName=");
        sb.append(displayName);
        sb.append(", ");
        sb.append("phone=");
        sb.append(phone);
        sb.append(", ");
        sb.append("phoneId=");
        sb.append(phoneId);
        sb.append(", ");
        sb.append("lastTimeContacted=");
        sb.append(lastTimeContacted);
        sb.append(", ");
        sb.append("dirty=");
        sb.append(dirty);
        sb.append(", ");
        sb.append("deleted=");
        sb.append(deleted);
        sb.append(", ");
        sb.append("lookupId=");
        sb.append(lookupId);
        sb.append(")");
        return sb.toString();
    }
}

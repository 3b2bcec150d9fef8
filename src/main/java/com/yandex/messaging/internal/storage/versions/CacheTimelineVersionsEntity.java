/*
 * Immutable pair of a chat's internal id and its timeline version. Equality and hashing both use
 * the two values.
 */
package com.yandex.messaging.internal.storage.versions;

public final class CacheTimelineVersionsEntity {
    public final long chatInternalId;
    public final long timelineVersion;

    public CacheTimelineVersionsEntity(long chatInternalId, long timelineVersion) {
        this.chatInternalId = chatInternalId;
        this.timelineVersion = timelineVersion;
    }

    @Override
    public final String toString() {
        long chatInternalId = this.chatInternalId;
        long timelineVersion = this.timelineVersion;
        return "CacheTimelineVersionsEntity(chatInternalId=" + chatInternalId + ", timelineVersion=" + timelineVersion + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheTimelineVersionsEntity)) {
            return false;
        }
        CacheTimelineVersionsEntity cacheTimelineVersionsEntity = (CacheTimelineVersionsEntity) obj;
        // Both ids must match, so the same chat at two different timeline versions gives two
        // unequal entities.
        return this.chatInternalId == cacheTimelineVersionsEntity.chatInternalId && this.timelineVersion == cacheTimelineVersionsEntity.timelineVersion;
    }

    @Override
    public final int hashCode() {
        long chatInternalId = this.chatInternalId;
        long timelineVersion = this.timelineVersion;
        // Each long is folded to an int by XOR-ing its high and low halves. The first is then
        // scaled by 31, so that swapping the two values usually changes the hash. For example,
        // chatInternalId = 1 and timelineVersion = 2 give 1 * 31 + 2 = 33, while the swapped pair
        // gives 2 * 31 + 1 = 63.
        return ((int) (chatInternalId ^ (chatInternalId >>> 32))) * 31 + (int) ((timelineVersion >>> 32) ^ timelineVersion);
    }
}

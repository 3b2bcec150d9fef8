/*
 * Immutable record marking a user id as blacklisted, with equality and hashing over userId and the
 * flag.
 */
package com.yandex.messaging.internal.storage.bucket;

import kotlin.jvm.internal.Intrinsics;

public final class RestrictionsEntity {
    public final boolean blacklisted;
    public final String userId;

    public RestrictionsEntity(String userId) {
        this.userId = userId;
        // The only constructor fixes blacklisted to true, so every instance carries true and
        // equality in practice depends on userId alone.
        this.blacklisted = true;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RestrictionsEntity)) {
            return false;
        }
        RestrictionsEntity that = (RestrictionsEntity) other;
        if (!Intrinsics.areEqual(this.userId, that.userId)) {
            return false;
        }
        if (this.blacklisted == that.blacklisted) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: userId "a" (97) gives 97*31 = 3007, plus 1 for the always-true flag, so 3008.
        int result = this.userId.hashCode() * 31;
        int blacklistedValue = this.blacklisted ? 1 : 0;
        int blacklistedHash = blacklistedValue;
        if (blacklistedHash != 0) {
            blacklistedHash = 1;
        }
        return result + blacklistedHash;
    }

    @Override
    public final String toString() {
        return "RestrictionsEntity(userId=" + this.userId + ", blacklisted=" + this.blacklisted + ")";
    }
}

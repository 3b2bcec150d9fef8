/*
 * Immutable record of one user someone can talk to: their user id and organisation id, the name to
 * show, whether a private chat and a contact exist, and a key to search by. Equality and hashing
 * both cover all six fields, so two entities that compare equal also hash alike and can share a
 * hash-based set or map.
 */
package com.yandex.messaging.internal.storage.userstotalk;

import support.ViewCacheFactory;

import kotlin.jvm.internal.Intrinsics;

public final class UsersToTalkEntity {
    public final boolean hasContact;
    public final boolean hasPrivateChat;
    public final String shownName;
    public final String userId;
    public final long orgId;
    public final String userSearchKey;

    /**
     * The three strings are checked for null on entry, so a missing id, name or search key fails
     * here rather than later. orgId is a primitive and cannot be null.
     */
    public UsersToTalkEntity(String userId, long orgId, String shownName, boolean hasPrivateChat, boolean hasContact, String userSearchKey) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(shownName, "shownName");
        Intrinsics.checkNotNullParameter(userSearchKey, "userSearchKey");
        this.userId = userId;
        this.orgId = orgId;
        this.shownName = shownName;
        this.hasPrivateChat = hasPrivateChat;
        this.hasContact = hasContact;
        this.userSearchKey = userSearchKey;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in with the usual multiply-by-31 pattern, with userSearchKey added
        // last. The long orgId becomes an int by XOR-ing its high and low 32 bits, as
        // Long.hashCode does. For example, orgId = (1L << 32) | 5 contributes 5 ^ 1 = 4. The two
        // booleans add 1 or 0.
        return this.userSearchKey.hashCode() + ((((ViewCacheFactory.combineHash(this.shownName, (((this.userId.hashCode() * 31) + ((int) (this.orgId ^ (this.orgId >>> 32))))) * 31, 31) + (this.hasPrivateChat ? 1 : 0)) * 31) + (this.hasContact ? 1 : 0)) * 31);
    }

    @Override
    public final String toString() {
        String userId = this.userId;
        long orgId = this.orgId;
        String shownName = this.shownName;
        boolean hasPrivateChat = this.hasPrivateChat;
        boolean hasContact = this.hasContact;
        String userSearchKey = this.userSearchKey;
        return "UsersToTalkEntity(userId=" + userId + ", orgId=" + orgId + ", shownName=" + shownName + ", hasPrivateChat=" + hasPrivateChat + ", hasContact=" + hasContact + ", userSearchKey=" + userSearchKey + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsersToTalkEntity)) {
            return false;
        }
        UsersToTalkEntity other = (UsersToTalkEntity) obj;
        // Fields are compared in the same set that hashCode uses. Any added field must go into
        // both methods, or equal objects could hash apart.
        if (!Intrinsics.areEqual(this.userId, other.userId)) {
            return false;
        }
        if (this.orgId != other.orgId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.shownName, other.shownName)) {
            return false;
        }
        if (this.hasPrivateChat != other.hasPrivateChat) {
            return false;
        }
        if (this.hasContact != other.hasContact) {
            return false;
        }
        return Intrinsics.areEqual(this.userSearchKey, other.userSearchKey);
    }
}

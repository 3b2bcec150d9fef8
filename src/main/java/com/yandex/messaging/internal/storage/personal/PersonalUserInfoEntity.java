/*
 * Snapshot of a user's profile row: identity, version, display data, registration status and three
 * flags. equals compares all eleven fields, and hashCode chains the same fields in the same order,
 * so equal entities hash equally. avatarUrl, nickname and phone are treated as nullable and add 0
 * to the hash when null. userId, displayName and registrationStatus are passed to a not-null check
 * in the constructor and go through ViewCacheFactory.combineHash. toString lists the fields in
 * constructor order through builder helpers.
 */
package com.yandex.messaging.internal.storage.personal;

import support.ViewCacheFactory;


import builderutil.BuilderAppender;



import com.yandex.messaging.internal.storage.StringBuilders;

import kotlin.jvm.internal.Intrinsics;

public final class PersonalUserInfoEntity {
    public final String avatarUrl;
    public final String displayName;
    public final boolean isCorporate;
    public final boolean isEmpty;
    public final boolean isOnboarded;
    public final String nickname;
    public final String phone;
    public final String registrationStatus;
    public final long rowId;
    public final String userId;
    public final long version;

    public PersonalUserInfoEntity(long rowId, String userId, long version, String avatarUrl, String displayName, String nickname, String phone, String registrationStatus, boolean isEmpty, boolean isCorporate, boolean isOnboarded) {
        // userId, displayName and registrationStatus are handed with their names to
        // StringBuilders.checkNotNullParameters before any field is assigned. The other strings
        // are stored as given, including null.
        StringBuilders.checkNotNullParameters(userId, "userId", displayName, "displayName", registrationStatus, "registrationStatus");
        this.rowId = rowId;
        this.userId = userId;
        this.version = version;
        this.avatarUrl = avatarUrl;
        this.displayName = displayName;
        this.nickname = nickname;
        this.phone = phone;
        this.registrationStatus = registrationStatus;
        this.isEmpty = isEmpty;
        this.isCorporate = isCorporate;
        this.isOnboarded = isOnboarded;
    }

    @Override
    public final int hashCode() {
        long rowId = this.rowId;
        // The running hash starts from rowId folded to an int by XOR-ing its halves, times 31,
        // with userId then mixed in.
        int userIdHash = ViewCacheFactory.combineHash(this.userId, ((int) (rowId ^ (rowId >>> 32))) * 31, 31);
        long version = this.version;
        String avatarUrl = this.avatarUrl;
        int avatarUrlHash = avatarUrl == null ? 0 : avatarUrl.hashCode();
        // version is folded the same way and added, and the sum is multiplied by 31. avatarUrl's
        // hash, or 0 when absent, is then added and the total multiplied by 31 again before
        // displayName is combined.
        int displayNameHash = ViewCacheFactory.combineHash(this.displayName, (((userIdHash + ((int) ((version >>> 32) ^ version))) * 31) + avatarUrlHash) * 31, 31);
        String nickname = this.nickname;
        // A null nickname or phone contributes 0. Each nullable field therefore still advances the
        // chain by a factor of 31, which keeps later fields in fixed positions.
        int nicknameHash = (displayNameHash + (nickname == null ? 0 : nickname.hashCode())) * 31;
        String phone = this.phone;
        int registrationStatusHash = ViewCacheFactory.combineHash(this.registrationStatus, (nicknameHash + (phone != null ? phone.hashCode() : 0)) * 31, 31);
        // Each flag adds 1 or 0, with a multiply by 31 between flags. With running hash r, isEmpty
        // false and the other two flags true, the result is ((r*31 + 1)*31) + 1.
        int isEmptyHash = (registrationStatusHash + (this.isEmpty ? 1 : 0)) * 31;
        int isCorporateHash = (isEmptyHash + (this.isCorporate ? 1 : 0)) * 31;
        return isCorporateHash + (this.isOnboarded ? 1 : 0);
    }

    @Override
    public final String toString() {
        long rowId = this.rowId;
        String userId = this.userId;
        long version = this.version;
        String avatarUrl = this.avatarUrl;
        String displayName = this.displayName;
        String nickname = this.nickname;
        String phone = this.phone;
        String registrationStatus = this.registrationStatus;
        boolean isEmpty = this.isEmpty;
        boolean isCorporate = this.isCorporate;
        boolean isOnboarded = this.isOnboarded;
        // Fields are appended in constructor order: rowId and userId directly, then version and
        // the string fields through BuilderAppender and StringBuilders, and finally the three
        // flags.
        StringBuilder builder = new StringBuilder("PersonalUserInfoEntity(rowId=").append(rowId).append(", userId=").append(userId);
        BuilderAppender.appendField(builder, ", version=", version, ", avatarUrl=");
        StringBuilders.appendPair(builder, avatarUrl, ", displayName=", displayName, ", nickname=");
        StringBuilders.appendPair(builder, nickname, ", phone=", phone, ", registrationStatus=");
        return builder.append(registrationStatus).append(", isEmpty=").append(isEmpty)
                .append(", isCorporate=").append(isCorporate).append(", isOnboarded=").append(isOnboarded).append(")").toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonalUserInfoEntity)) {
            return false;
        }
        PersonalUserInfoEntity personalUserInfoEntity = (PersonalUserInfoEntity) obj;
        // The long fields rowId and version are compared before the string fields, so a mismatch
        // there ends the check early. The string comparisons go through Intrinsics.areEqual, which
        // also handles the nullable avatarUrl, nickname and phone.
        return this.rowId == personalUserInfoEntity.rowId && Intrinsics.areEqual((Object) this.userId, (Object) personalUserInfoEntity.userId) && this.version == personalUserInfoEntity.version && Intrinsics.areEqual((Object) this.avatarUrl, (Object) personalUserInfoEntity.avatarUrl) && Intrinsics.areEqual((Object) this.displayName, (Object) personalUserInfoEntity.displayName) && Intrinsics.areEqual((Object) this.nickname, (Object) personalUserInfoEntity.nickname) && Intrinsics.areEqual((Object) this.phone, (Object) personalUserInfoEntity.phone) && Intrinsics.areEqual((Object) this.registrationStatus, (Object) personalUserInfoEntity.registrationStatus) && this.isEmpty == personalUserInfoEntity.isEmpty && this.isCorporate == personalUserInfoEntity.isCorporate && this.isOnboarded == personalUserInfoEntity.isOnboarded;
    }
}

/*
 * Immutable user records: a full profile, a reduced profile without email, department, position,
 * nickname, work phone, full version or average response time, a pair of full and reduced
 * versions, and a contact-name triple. Each type compares every field with Intrinsics.areEqual or
 * ==, so two nulls count as equal. Each also builds its hash over the same fields in the same
 * order: add the field's hash (0 for null, 1 or 0 for a boolean), then multiply by 31 before the
 * next field.
 */
package com.yandex.messaging.internal.storage.users;

import support.ViewCacheFactory;


import com.yandex.messaging.internal.storage.StringConcat;
import com.yandex.messaging.internal.storage.ParamNullChecks;

import com.yandex.messaging.internal.storage.StringBuilders;

import logging.EventLogger;

import kotlin.jvm.internal.Intrinsics;

public final class UserEntity {
    /**
     * Boxed Long, so null marks an absent value; equals and hashCode handle it like the other
     * nullable fields.
     */
    public final Long averageResponseTime;
    public final boolean cannotBeBlocked;
    public final Long contactId;
    public final String department;
    public final String displayName;
    public final String email;
    public final boolean isContact;
    public final boolean isSupportBot;
    public final String lookupId;
    public final String nickname;
    public final String phone;
    public final String phoneId;
    public final String position;
    public final boolean robot;
    public final String shownName;
    /**
     * Required together with userId, displayName and shownName, which are the four strings passed
     * to the constructor's check.
     */
    public final String userSearchKey;
    /**
     * Kept beside the full version field; both are nullable, and equality needs both to match.
     */
    public final Long userReducedVersion;
    public final Long version;
    public final String workPhone;
    /**
     * hashCode calls userId.hashCode() directly, so hashing relies on the constructor having been
     * given a non-null id.
     */
    public final String userId;
    public final String avatarUrl;
    public final boolean disablePrivates;
    /**
     * Declared last but passed fourth to the constructor and hashed fourth, so declaration order
     * is not the order used elsewhere.
     */
    public final String website;

    /**
     * Pairs a full and a reduced version, either of which may be null; two pairs are equal only
     * when both parts match.
     */
    public static final class Version {
        public final Long fullVersion;
        public final Long reducedVersion;

        public Version(Long fullVersion, Long reducedVersion) {
            this.fullVersion = fullVersion;
            this.reducedVersion = reducedVersion;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Version)) {
                return false;
            }
            Version version = (Version) other;
            return Intrinsics.areEqual(this.fullVersion, version.fullVersion) && Intrinsics.areEqual(this.reducedVersion, version.reducedVersion);
        }

        @Override
        public final int hashCode() {
            Long fullVersion = this.fullVersion;
            // Hash is fullHash * 31 + reducedHash, with null as 0; e.g. full 3 and reduced 2 give
            // 95, while full 2 and reduced 3 give 65, so swapping the parts changes the hash.
            int hashCode = (fullVersion == null ? 0 : fullVersion.hashCode()) * 31;
            Long reducedVersion = this.reducedVersion;
            return hashCode + (reducedVersion != null ? reducedVersion.hashCode() : 0);
        }

        @Override
        public final String toString() {
            // Plain string concatenation prints a null part as null.
            return "Version(fullVersion=" + this.fullVersion + ", reducedVersion=" + this.reducedVersion + ")";
        }
    }

    /**
     * Subset of the full profile that keeps the reduced version, contact and lookup data, website
     * and the flags. It has no averageResponseTime, nickname, department, position, full version,
     * email or workPhone.
     */
    public static final class ReducedInfo {
        public final Long contactId;
        public final boolean cannotBeBlocked;
        public final String userId;
        public final String avatarUrl;
        public final String displayName;
        public final boolean disablePrivates;
        public final boolean isContact;
        public final boolean isSupportBot;
        public final String lookupId;
        public final String phone;
        public final String phoneId;
        public final String shownName;
        public final String userSearchKey;
        public final Long userReducedVersion;
        public final boolean robot;
        public final String website;

        /**
         * The parameter order differs from the full entity: website and isContact come after the
         * other flags, so positional callers must follow this signature.
         */
        public ReducedInfo(String userId, String displayName, String shownName, Long userReducedVersion, String avatarUrl, String phoneId, Long contactId, String lookupId, String userSearchKey, String phone, boolean robot, boolean cannotBeBlocked, boolean isSupportBot, boolean disablePrivates, String website, boolean isContact) {
            // The same four strings as in the full entity go to the check; the other references
            // are stored as given, even when null.
            StringBuilders.checkNotNullParameters(userId, "userId", displayName, "displayName", shownName, "shownName", userSearchKey, "userSearchKey");
            this.userId = userId;
            this.displayName = displayName;
            this.shownName = shownName;
            this.userReducedVersion = userReducedVersion;
            this.avatarUrl = avatarUrl;
            this.phoneId = phoneId;
            this.contactId = contactId;
            this.lookupId = lookupId;
            this.userSearchKey = userSearchKey;
            this.phone = phone;
            this.robot = robot;
            this.cannotBeBlocked = cannotBeBlocked;
            this.isSupportBot = isSupportBot;
            this.disablePrivates = disablePrivates;
            this.website = website;
            this.isContact = isContact;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ReducedInfo)) {
                return false;
            }
            ReducedInfo reducedInfo = (ReducedInfo) other;
            // Compares the fields in constructor order, references with Intrinsics.areEqual and
            // booleans with ==, stopping at the first mismatch.
            return Intrinsics.areEqual(this.userId, reducedInfo.userId) && Intrinsics.areEqual(this.displayName, reducedInfo.displayName) && Intrinsics.areEqual(this.shownName, reducedInfo.shownName) && Intrinsics.areEqual(this.userReducedVersion, reducedInfo.userReducedVersion) && Intrinsics.areEqual(this.avatarUrl, reducedInfo.avatarUrl) && Intrinsics.areEqual(this.phoneId, reducedInfo.phoneId) && Intrinsics.areEqual(this.contactId, reducedInfo.contactId) && Intrinsics.areEqual(this.lookupId, reducedInfo.lookupId) && Intrinsics.areEqual(this.userSearchKey, reducedInfo.userSearchKey) && Intrinsics.areEqual(this.phone, reducedInfo.phone) && this.robot == reducedInfo.robot && this.cannotBeBlocked == reducedInfo.cannotBeBlocked && this.isSupportBot == reducedInfo.isSupportBot && this.disablePrivates == reducedInfo.disablePrivates && Intrinsics.areEqual(this.website, reducedInfo.website) && this.isContact == reducedInfo.isContact;
        }

        @Override
        public final int hashCode() {
            // userId is dereferenced without a null test. The required strings go through addHash,
            // while nullable ones are tested inline and add 0 when absent.
            int hash = ViewCacheFactory.addHash(this.displayName, this.userId.hashCode() * 31, 31);
            hash = ViewCacheFactory.addHash(this.shownName, hash, 31);
            hash = (hash + (this.userReducedVersion == null ? 0 : this.userReducedVersion.hashCode())) * 31;
            hash = (hash + (this.avatarUrl == null ? 0 : this.avatarUrl.hashCode())) * 31;
            hash = (hash + (this.phoneId == null ? 0 : this.phoneId.hashCode())) * 31;
            hash = (hash + (this.contactId == null ? 0 : this.contactId.hashCode())) * 31;
            hash = (hash + (this.lookupId == null ? 0 : this.lookupId.hashCode())) * 31;
            hash = ViewCacheFactory.addHash(this.userSearchKey, hash, 31);
            hash = (hash + (this.phone == null ? 0 : this.phone.hashCode())) * 31;
            // Booleans add 1 or 0 before the multiply; e.g. robot true adds 1, which five later
            // multiplications turn into a shift of 31^5 (wrapping) in the final hash.
            hash = (hash + (this.robot ? 1 : 0)) * 31;
            hash = (hash + (this.cannotBeBlocked ? 1 : 0)) * 31;
            hash = (hash + (this.isSupportBot ? 1 : 0)) * 31;
            hash = (hash + (this.disablePrivates ? 1 : 0)) * 31;
            hash = (hash + (this.website == null ? 0 : this.website.hashCode())) * 31;
            return hash + (this.isContact ? 1 : 0);
        }

        @Override
        public final String toString() {
            // Labels are passed as fragments in field order; each helper call ends with the label
            // for the next field, which the following append completes.
            StringBuilder builder = ParamNullChecks.builderOf("ReducedInfo(userId=", this.userId, ", displayName=", this.displayName, ", shownName=");
            builder.append(this.shownName);
            builder.append(", userReducedVersion=");
            builder.append(this.userReducedVersion);
            builder.append(", avatarUrl=");
            StringBuilders.appendStrings(builder, this.avatarUrl, ", phoneId=", this.phoneId, ", contactId=");
            builder.append(this.contactId);
            builder.append(", lookupId=");
            builder.append(this.lookupId);
            builder.append(", userSearchKey=");
            StringBuilders.appendStrings(builder, this.userSearchKey, ", phone=", this.phone, ", robot=");
            EventLogger.appendBooleans(builder, this.robot, ", cannotBeBlocked=", this.cannotBeBlocked, ", isSupportBot=");
            EventLogger.appendBooleans(builder, this.isSupportBot, ", disablePrivates=", this.disablePrivates, ", website=");
            // A null website prints as null through StringBuilder.append; isContact is appended
            // last, matching its place in equals and hashCode.
            return builder.append(this.website).append(", isContact=").append(this.isContact).append(")").toString();
        }
    }

    /**
     * Name triple for a user: id and display name are required, and nickname may be null; equality
     * and hashing cover all three.
     */
    public static final class ContactName {
        public final String userId;
        public final String displayName;
        public final String nickname;

        public ContactName(String userId, String displayName, String nickname) {
            Intrinsics.checkNotNullParameter(userId, "userId");
            Intrinsics.checkNotNullParameter(displayName, "displayName");
            this.userId = userId;
            this.displayName = displayName;
            this.nickname = nickname;
        }

        @Override
        public final int hashCode() {
            // The userId hash times 31 seeds addHash together with displayName; the nickname hash,
            // or 0, is then added with no further multiply.
            int f = ViewCacheFactory.addHash(this.displayName, this.userId.hashCode() * 31, 31);
            String nickname = this.nickname;
            return f + (nickname == null ? 0 : nickname.hashCode());
        }

        @Override
        public final String toString() {
            // The required fields go through the builder helper with their labels; a null nickname
            // prints as null.
            return ParamNullChecks.builderOf("ContactName(userId=", this.userId, ", displayName=", this.displayName, ", nickname=").append(this.nickname).append(")").toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ContactName)) {
                return false;
            }
            ContactName contactName = (ContactName) other;
            // Nickname is compared with Intrinsics.areEqual, so two contacts without nicknames are
            // equal when id and display name match.
            return Intrinsics.areEqual(this.userId, contactName.userId) && Intrinsics.areEqual(this.displayName, contactName.displayName) && Intrinsics.areEqual(this.nickname, contactName.nickname);
        }
    }

    /**
     * Takes 23 values: the 18 string and Long parameters first, then the five flags, whose order
     * differs from the field declarations, so positional callers must follow this signature.
     */
    public UserEntity(String userId, String displayName, String avatarUrl, String website, Long averageResponseTime, String shownName, String nickname, String department, String position, Long userReducedVersion, Long version, String phoneId, Long contactId, String lookupId, String userSearchKey, String email, String phone, String workPhone, boolean robot, boolean cannotBeBlocked, boolean isSupportBot, boolean isContact, boolean disablePrivates) {
        // Only these four strings are checked; every other reference field is stored as given,
        // including null.
        StringBuilders.checkNotNullParameters(userId, "userId", displayName, "displayName", shownName, "shownName", userSearchKey, "userSearchKey");
        this.userId = userId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.website = website;
        this.averageResponseTime = averageResponseTime;
        this.shownName = shownName;
        this.nickname = nickname;
        this.department = department;
        this.position = position;
        this.userReducedVersion = userReducedVersion;
        this.version = version;
        this.phoneId = phoneId;
        this.contactId = contactId;
        this.lookupId = lookupId;
        this.userSearchKey = userSearchKey;
        this.email = email;
        this.phone = phone;
        this.workPhone = workPhone;
        this.robot = robot;
        this.cannotBeBlocked = cannotBeBlocked;
        this.isSupportBot = isSupportBot;
        this.isContact = isContact;
        this.disablePrivates = disablePrivates;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in constructor parameter order, each step adding a hash and
        // multiplying by 31, so reordering these lines changes every hash value. A field hashed
        // here must also be compared in equals, otherwise equal entities could hash differently.
        int hash = ViewCacheFactory.addHash(this.displayName, this.userId.hashCode() * 31, 31);
        hash = (hash + (this.avatarUrl == null ? 0 : this.avatarUrl.hashCode())) * 31;
        hash = (hash + (this.website == null ? 0 : this.website.hashCode())) * 31;
        // Long fields use Long.hashCode, so an average response time of 0 and a null one both add
        // 0 at this step.
        hash = (hash + (this.averageResponseTime == null ? 0 : this.averageResponseTime.hashCode())) * 31;
        hash = ViewCacheFactory.addHash(this.shownName, hash, 31);
        hash = (hash + (this.nickname == null ? 0 : this.nickname.hashCode())) * 31;
        hash = (hash + (this.department == null ? 0 : this.department.hashCode())) * 31;
        hash = (hash + (this.position == null ? 0 : this.position.hashCode())) * 31;
        hash = (hash + (this.userReducedVersion == null ? 0 : this.userReducedVersion.hashCode())) * 31;
        hash = (hash + (this.version == null ? 0 : this.version.hashCode())) * 31;
        hash = (hash + (this.phoneId == null ? 0 : this.phoneId.hashCode())) * 31;
        hash = (hash + (this.contactId == null ? 0 : this.contactId.hashCode())) * 31;
        hash = (hash + (this.lookupId == null ? 0 : this.lookupId.hashCode())) * 31;
        hash = ViewCacheFactory.addHash(this.userSearchKey, hash, 31);
        hash = (hash + (this.email == null ? 0 : this.email.hashCode())) * 31;
        hash = (hash + (this.phone == null ? 0 : this.phone.hashCode())) * 31;
        hash = (hash + (this.workPhone == null ? 0 : this.workPhone.hashCode())) * 31;
        // Flags add 1 or 0; with robot true, the final hash exceeds that of the same entity with
        // robot false by 31^4 = 923521 (wrapping), since four multiplications follow.
        hash = (hash + (this.robot ? 1 : 0)) * 31;
        hash = (hash + (this.cannotBeBlocked ? 1 : 0)) * 31;
        hash = (hash + (this.isSupportBot ? 1 : 0)) * 31;
        hash = (hash + (this.isContact ? 1 : 0)) * 31;
        return hash + (this.disablePrivates ? 1 : 0);
    }

    @Override
    public final String toString() {
        // Labels go in as fragments beside each value in field order; each helper call ends with
        // the next field's label, which the following append completes.
        StringBuilder sb = ParamNullChecks.builderOf("UserEntity(userId=", this.userId, ", displayName=", this.displayName, ", avatarUrl=");
        StringBuilders.appendStrings(sb, this.avatarUrl, ", website=", this.website, ", averageResponseTime=");
        sb.append(this.averageResponseTime);
        sb.append(", shownName=");
        sb.append(this.shownName);
        sb.append(", nickname=");
        StringBuilders.appendStrings(sb, this.nickname, ", department=", this.department, ", position=");
        sb.append(this.position);
        sb.append(", userReducedVersion=");
        sb.append(this.userReducedVersion);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", phoneId=");
        sb.append(this.phoneId);
        sb.append(", contactId=");
        sb.append(this.contactId);
        sb.append(", lookupId=");
        sb.append(this.lookupId);
        sb.append(", userSearchKey=");
        StringBuilders.appendStrings(sb, this.userSearchKey, ", email=", this.email, ", phone=");
        StringBuilders.appendStrings(sb, this.phone, ", workPhone=", this.workPhone, ", robot=");
        EventLogger.appendBooleans(sb, this.robot, ", cannotBeBlocked=", this.cannotBeBlocked, ", isSupportBot=");
        EventLogger.appendBooleans(sb, this.isSupportBot, ", isContact=", this.isContact, ", disablePrivates=");
        // The last flag and the closing parenthesis are handed to the finishing helper, whose
        // result is the returned string.
        return StringConcat.finish(sb, this.disablePrivates, ")");
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserEntity)) {
            return false;
        }
        UserEntity userEntity = (UserEntity) other;
        // Compares all 23 fields in constructor order and stops at the first mismatch; because
        // userId comes first, entities for different users are rejected without looking at the
        // rest.
        return Intrinsics.areEqual(this.userId, userEntity.userId) && Intrinsics.areEqual(this.displayName, userEntity.displayName) && Intrinsics.areEqual(this.avatarUrl, userEntity.avatarUrl) && Intrinsics.areEqual(this.website, userEntity.website) && Intrinsics.areEqual(this.averageResponseTime, userEntity.averageResponseTime) && Intrinsics.areEqual(this.shownName, userEntity.shownName) && Intrinsics.areEqual(this.nickname, userEntity.nickname) && Intrinsics.areEqual(this.department, userEntity.department) && Intrinsics.areEqual(this.position, userEntity.position) && Intrinsics.areEqual(this.userReducedVersion, userEntity.userReducedVersion) && Intrinsics.areEqual(this.version, userEntity.version) && Intrinsics.areEqual(this.phoneId, userEntity.phoneId) && Intrinsics.areEqual(this.contactId, userEntity.contactId) && Intrinsics.areEqual(this.lookupId, userEntity.lookupId) && Intrinsics.areEqual(this.userSearchKey, userEntity.userSearchKey) && Intrinsics.areEqual(this.email, userEntity.email) && Intrinsics.areEqual(this.phone, userEntity.phone) && Intrinsics.areEqual(this.workPhone, userEntity.workPhone) && this.robot == userEntity.robot && this.cannotBeBlocked == userEntity.cannotBeBlocked && this.isSupportBot == userEntity.isSupportBot && this.isContact == userEntity.isContact && this.disablePrivates == userEntity.disablePrivates;
    }
}

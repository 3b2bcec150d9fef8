/*
 * Immutable value types describing stored chat state. ChatEntity holds a full 21-field chat row,
 * and its nested classes hold narrower field groups: six thread counters, eight persistent fields,
 * ten updatable fields, an internal id with a chat id, and a nullable internal id with a version.
 * Each type defines equals, hashCode and toString over all of its own fields in
 * constructor-parameter order, so equal instances hash alike. hashCode in each type chains fields
 * with a multiplier of 31, folding longs by XORing their halves, mapping booleans to 1 or 0 and
 * nullable references to 0. The types share no state.
 */
package com.yandex.messaging.internal.storage.chats;

import support.ViewCacheFactory;

import com.yandex.messaging.internal.storage.StringConcat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type for a chat's stored state. chatId is the only argument passed to Intrinsics.checkNotNullParameter. The other
 * String and Long fields are hashed with null as 0, so a null field and a missing one hash alike.
 */
public final class ChatEntity {

    /**
     * Nullable, like the other String fields apart from chatId. It takes part in equals and
     * hashCode and is also carried by ChatUpdateInfo.
     */
    public final String alias;

    public final String avatarId;

    /**
     * Also present in PersistentChatFields and InternalIdChatId, which both reject a null value
     * the same way. hashCode hands this field to ViewCacheFactory.hashString instead of a
     * null-to-0 branch.
     */
    public final String chatId;

    public final String currentProfileId;

    public final String description;

    public final String inviteHash;

    /**
     * Primitive, so never null. It is the first field compared in equals and seeds the hashCode
     * chain, and it is the one field carried by every nested class, boxed as a nullable Long in
     * InternalIdVersion.
     */
    public final long internalId;

    /**
     * Compared with != in equals. It is shared with PersistentChatFields and ChatUpdateInfo.
     */
    public final boolean isTransient;

    /**
     * Boxed so it can be absent, and the 17-argument constructor always leaves it absent.
     */
    public final Long lastSeqNo;

    /**
     * Compared with Intrinsics.areEqual, so two nulls match while null and 0L do not.
     */
    public final Long lastTimestamp;

    /**
     * Nullable here but a primitive long in ThreadStateUpdateInfo, so only this type can represent
     * its absence.
     */
    public final Long minMessageTimestamp;

    public final Long otherSeenMarker;

    /**
     * Primitive, so unlike seenMarker it is always present and both constructors require a value
     * for it.
     */
    public final long ownerLastSeenSequenceNumber;

    /**
     * Nullable. Both constructors pass it through unchanged, and PersistentChatFields carries it
     * with the same nullable type.
     */
    public final Long parentInternalId;

    public final Long parentMessageTimestamp;

    /**
     * A nullable Long here, whereas ThreadStateUpdateInfo holds a seenMarker as a primitive long.
     */
    public final Long seenMarker;

    /**
     * A primitive long, folded into the hash by XORing its high and low 32-bit halves.
     * InternalIdVersion pairs a value of the same type with a nullable internal id.
     */
    public final long version;
    /**
     * The only double field. Its hash uses the raw bits from Double.doubleToLongBits, folded to 32
     * bits like a long.
     */
    public final double createTime;
    /**
     * Stored as a raw long and compared as a whole. No individual bits are interpreted in this
     * class.
     */
    public final long flags;
    public final String addresseeId;
    public final String name;

    /**
     * Assigns each of the 21 fields exactly as passed, with no defaults or normalization, so
     * callers decide every nullable value themselves.
     */
    public ChatEntity(long internalId, String chatId, double createTime, String addresseeId,
            String name, String avatarId,
            Long seenMarker, long ownerLastSeenSequenceNumber, long flags, Long otherSeenMarker,
            long version, String inviteHash,
            String description, String alias, String currentProfileId, boolean isTransient,
            Long minMessageTimestamp, Long parentInternalId,
            Long parentMessageTimestamp, Long lastTimestamp, Long lastSeqNo) {
        // Checked before any field is set, so the exception names chatId and no instance is ever
        // returned without it.
        Intrinsics.checkNotNullParameter(chatId, "chatId");
        this.internalId = internalId;
        this.chatId = chatId;
        this.createTime = createTime;
        this.addresseeId = addresseeId;
        this.name = name;
        this.avatarId = avatarId;
        this.seenMarker = seenMarker;
        this.ownerLastSeenSequenceNumber = ownerLastSeenSequenceNumber;
        this.flags = flags;
        this.otherSeenMarker = otherSeenMarker;
        this.version = version;
        this.inviteHash = inviteHash;
        this.description = description;
        this.alias = alias;
        this.currentProfileId = currentProfileId;
        this.isTransient = isTransient;
        this.minMessageTimestamp = minMessageTimestamp;
        this.parentInternalId = parentInternalId;
        this.parentMessageTimestamp = parentMessageTimestamp;
        this.lastTimestamp = lastTimestamp;
        this.lastSeqNo = lastSeqNo;
    }

    /**
     * Delegates to the 21-argument constructor, so chatId is still validated there.
     */
    public ChatEntity(long internalId, String chatId, double createTime, String addresseeId,
            String name, String avatarId,
            long ownerLastSeenSequenceNumber, long flags, long version,
            String inviteHash, String description, String alias, String currentProfileId, boolean isTransient,
            Long minMessageTimestamp, Long parentInternalId, Long parentMessageTimestamp) {
        // Argument order matters here: nulls fill the seventh, tenth, twentieth and twenty-first
        // slots, which are seenMarker, otherSeenMarker, lastTimestamp and lastSeqNo. Swapping two
        // Long arguments in this call would still compile.
        this(internalId, chatId, createTime, addresseeId, name, avatarId, null, ownerLastSeenSequenceNumber, flags,
                null, version, inviteHash, description, alias, currentProfileId, isTransient, minMessageTimestamp,
                parentInternalId, parentMessageTimestamp, null, null);
    }

    /**
     * Compares all 21 fields in constructor order and returns false at the first mismatch.
     * References use Intrinsics.areEqual, which treats two nulls as equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatEntity)) {
            return false;
        }
        ChatEntity that = (ChatEntity) other;
        // The primitive comparison comes first, so rows with different internalIds are rejected
        // before any String is compared.
        if (this.internalId != that.internalId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.chatId, that.chatId)) {
            return false;
        }
        // Uses Double.compare rather than ==, so NaN equals NaN and 0.0 differs from -0.0. This
        // matches the bit pattern hashed in hashCode.
        if (Double.compare(this.createTime, that.createTime) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.addresseeId, that.addresseeId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.avatarId, that.avatarId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.seenMarker, that.seenMarker)) {
            return false;
        }
        if (this.ownerLastSeenSequenceNumber != that.ownerLastSeenSequenceNumber) {
            return false;
        }
        if (this.flags != that.flags) {
            return false;
        }
        if (!Intrinsics.areEqual(this.otherSeenMarker, that.otherSeenMarker)) {
            return false;
        }
        if (this.version != that.version) {
            return false;
        }
        if (!Intrinsics.areEqual(this.inviteHash, that.inviteHash)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, that.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.alias, that.alias)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.currentProfileId, that.currentProfileId)) {
            return false;
        }
        if (this.isTransient != that.isTransient) {
            return false;
        }
        if (!Intrinsics.areEqual(this.minMessageTimestamp, that.minMessageTimestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.parentInternalId, that.parentInternalId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.parentMessageTimestamp, that.parentMessageTimestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastTimestamp, that.lastTimestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastSeqNo, that.lastSeqNo)) {
            // Reaching the end means all 21 fields matched, which also guarantees equal hash
            // codes, since hashCode reads the same fields.
            return false;
        }
        return true;
    }

    /**
     * Computes ((h*31 + next)*31 + next)… over all 21 fields in the same order as equals. Each
     * step may overflow int, which simply wraps.
     */
    @Override
    public final int hashCode() {
        long internalIdValue = this.internalId;
        // Seeds the chain with the folded internalId times 31 and hands chatId and the multiplier
        // 31 to ViewCacheFactory.hashString. The returned value then continues the chain like any
        // other step.
        int withChatId = ViewCacheFactory.hashString(this.chatId, ((int)(internalIdValue ^ (internalIdValue >>> 32))) * 31, 31);
        long createTimeBits = Double.doubleToLongBits(this.createTime);
        // The double's raw bit pattern is folded like a long, by XORing its high and low 32-bit
        // halves.
        int withCreateTime = (withChatId + ((int)(createTimeBits ^ (createTimeBits >>> 32)))) * 31;
        String addresseeIdValue = this.addresseeId;
        // Declared early but only set at the end; it stays 0 when lastSeqNo is null.
        int lastSeqNoHash = 0;
        int withAddresseeId = (withCreateTime + (addresseeIdValue == null ? 0 : addresseeIdValue.hashCode())) * 31;
        String nameValue = this.name;
        int withName = (withAddresseeId + (nameValue == null ? 0 : nameValue.hashCode())) * 31;
        String avatarIdValue = this.avatarId;
        int withAvatarId = (withName + (avatarIdValue == null ? 0 : avatarIdValue.hashCode())) * 31;
        Long seenMarkerValue = this.seenMarker;
        int withSeenMarker = (withAvatarId + (seenMarkerValue == null ? 0 : seenMarkerValue.hashCode())) * 31;
        long ownerLastSeenValue = this.ownerLastSeenSequenceNumber;
        // Example fold: ownerLastSeenSequenceNumber 5 contributes 5, while 4294967297 (high half
        // 1, low half 1) contributes 1 ^ 1 = 0, the same as 0L.
        int withOwnerLastSeen = (withSeenMarker + ((int)(ownerLastSeenValue ^ (ownerLastSeenValue >>> 32)))) * 31;
        long flagsValue = this.flags;
        int withFlags = (withOwnerLastSeen + ((int)(flagsValue ^ (flagsValue >>> 32)))) * 31;
        Long otherSeenMarkerValue = this.otherSeenMarker;
        int withOtherSeenMarker = (withFlags + (otherSeenMarkerValue == null ? 0 : otherSeenMarkerValue.hashCode())) * 31;
        long versionValue = this.version;
        int withVersion = (withOtherSeenMarker + ((int)(versionValue ^ (versionValue >>> 32)))) * 31;
        String inviteHashValue = this.inviteHash;
        int withInviteHash = (withVersion + (inviteHashValue == null ? 0 : inviteHashValue.hashCode())) * 31;
        String descriptionValue = this.description;
        int withDescription = (withInviteHash + (descriptionValue == null ? 0 : descriptionValue.hashCode())) * 31;
        String aliasValue = this.alias;
        int withAlias = (withDescription + (aliasValue == null ? 0 : aliasValue.hashCode())) * 31;
        String currentProfileIdValue = this.currentProfileId;
        int withCurrentProfileId = (withAlias + (currentProfileIdValue == null ? 0 : currentProfileIdValue.hashCode())) * 31;
        int transientValue = this.isTransient ? 1 : 0;
        int transientHash = transientValue;
        // Maps true to 1 and false to 0 before the flag joins the chain.
        if (transientHash != 0) {
            transientHash = 1;
        }
        int withTransient = (withCurrentProfileId + transientHash) * 31;
        Long minMessageTimestampValue = this.minMessageTimestamp;
        int withMinMessageTimestamp = (withTransient + (minMessageTimestampValue == null ? 0 : minMessageTimestampValue.hashCode())) * 31;
        Long parentInternalIdValue = this.parentInternalId;
        int withParentInternalId = (withMinMessageTimestamp + (parentInternalIdValue == null ? 0 : parentInternalIdValue.hashCode())) * 31;
        Long parentMessageTimestampValue = this.parentMessageTimestamp;
        int withParentMessageTimestamp = (withParentInternalId + (parentMessageTimestampValue == null ? 0 : parentMessageTimestampValue.hashCode())) * 31;
        Long lastTimestampValue = this.lastTimestamp;
        int withLastTimestamp = (withParentMessageTimestamp + (lastTimestampValue == null ? 0 : lastTimestampValue.hashCode())) * 31;
        Long lastSeqNoValue = this.lastSeqNo;
        if (lastSeqNoValue != null) {
            lastSeqNoHash = lastSeqNoValue.hashCode();
        }
        // The final step adds lastSeqNo's hash without a further *31, so the last field is the
        // only one not multiplied.
        return withLastTimestamp + lastSeqNoHash;
    }

    @Override
    public final String toString() {
        // Lists all 21 fields in constructor order as name=value. Nulls print as "null", so a null
        // String field and the text "null" look the same here.
        return "ChatEntity(internalId=" + this.internalId + ", chatId=" + this.chatId
                + ", createTime=" + this.createTime + ", addresseeId=" + this.addresseeId
                + ", name=" + this.name + ", avatarId=" + this.avatarId + ", seenMarker="
                + this.seenMarker + ", ownerLastSeenSequenceNumber="
                + this.ownerLastSeenSequenceNumber + ", flags=" + this.flags + ", otherSeenMarker="
                + this.otherSeenMarker + ", version=" + this.version
                + ", inviteHash=" + this.inviteHash + ", description="
                + this.description + ", alias=" + this.alias + ", currentProfileId="
                + this.currentProfileId + ", isTransient=" + this.isTransient
                + ", minMessageTimestamp=" + this.minMessageTimestamp
                + ", parentInternalId=" + this.parentInternalId
                + ", parentMessageTimestamp=" + this.parentMessageTimestamp
                + ", lastTimestamp=" + this.lastTimestamp + ", lastSeqNo="
                + this.lastSeqNo + ")";
    }


    /**
     * Holds six primitive longs, so no field can be null and no argument is checked; equals and
     * hashCode cover all six. seenSeqNo appears here but has no counterpart in ChatEntity.
     */
    public static final class ThreadStateUpdateInfo {
        public final long internalId;
        public final long lastSeqNo;
        public final long lastTimestamp;
        public final long minMessageTimestamp;
        public final long seenMarker;
        public final long seenSeqNo;

        public ThreadStateUpdateInfo(long internalId, long seenMarker, long seenSeqNo,
                long lastTimestamp, long lastSeqNo,
                long minMessageTimestamp) {
            this.internalId = internalId;
            this.seenMarker = seenMarker;
            this.seenSeqNo = seenSeqNo;
            this.lastTimestamp = lastTimestamp;
            this.lastSeqNo = lastSeqNo;
            this.minMessageTimestamp = minMessageTimestamp;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ThreadStateUpdateInfo(internalId=");
            sb.append(this.internalId);
            sb.append(", seenMarker=");
            sb.append(this.seenMarker);
            sb.append(", seenSeqNo=");
            sb.append(this.seenSeqNo);
            sb.append(", lastTimestamp=");
            sb.append(this.lastTimestamp);
            sb.append(", lastSeqNo=");
            sb.append(this.lastSeqNo);
            sb.append(", minMessageTimestamp=");
            // The final value and the closing parenthesis go through StringConcat.finish rather
            // than two more appends, so the returned text depends on that helper.
            return StringConcat.finish(sb, this.minMessageTimestamp, ")");
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ThreadStateUpdateInfo)) {
                return false;
            }
            ThreadStateUpdateInfo that = (ThreadStateUpdateInfo) other;
            // A single short-circuit test over all six fields: the first unequal pair makes the
            // whole condition true and returns false.
            if (this.internalId != that.internalId || this.seenMarker != that.seenMarker
                    || this.seenSeqNo != that.seenSeqNo || this.lastTimestamp != that.lastTimestamp
                    || this.lastSeqNo != that.lastSeqNo
                    || this.minMessageTimestamp != that.minMessageTimestamp) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            long internalIdValue = this.internalId;
            // Every field is a long, so each step is the same half-XOR fold. For example,
            // internalId 1 with all other fields 0 gives 31, then 961, 29791, 923521 and 28629151,
            // which is 31^5.
            int withInternalId = (int)(internalIdValue ^ (internalIdValue >>> 32)) * 31;
            long seenMarkerValue = this.seenMarker;
            int withSeenMarker = (withInternalId + ((int)(seenMarkerValue ^ (seenMarkerValue >>> 32)))) * 31;
            long seenSeqNoValue = this.seenSeqNo;
            int withSeenSeqNo = (withSeenMarker + ((int)(seenSeqNoValue ^ (seenSeqNoValue >>> 32)))) * 31;
            long lastTimestampValue = this.lastTimestamp;
            int withLastTimestamp = (withSeenSeqNo + ((int)(lastTimestampValue ^ (lastTimestampValue >>> 32)))) * 31;
            long lastSeqNoValue = this.lastSeqNo;
            int withLastSeqNo = (withLastTimestamp + ((int)(lastSeqNoValue ^ (lastSeqNoValue >>> 32)))) * 31;
            long minMessageTimestampValue = this.minMessageTimestamp;
            return withLastSeqNo + ((int)(minMessageTimestampValue ^ (minMessageTimestampValue >>> 32)));
        }
    }

    /**
     * Holds eight of ChatEntity's fields (internalId, chatId, addresseeId, flags,
     * currentProfileId, isTransient, parentInternalId, parentMessageTimestamp), with value
     * equality over exactly those.
     */
    public static final class PersistentChatFields {

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof PersistentChatFields)) {
                return false;
            }
            PersistentChatFields that = (PersistentChatFields) other;
            // Follows the same order as the constructor. A null chatId can't reach here, because
            // the constructor rejects it.
            if (this.internalId != that.internalId) {
                return false;
            }
            if (!Intrinsics.areEqual(this.chatId, that.chatId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.addresseeId, that.addresseeId)) {
                return false;
            }
            if (this.flags != that.flags) {
                return false;
            }
            if (!Intrinsics.areEqual(this.currentProfileId, that.currentProfileId)) {
                return false;
            }
            if (this.isTransient != that.isTransient) {
                return false;
            }
            if (!Intrinsics.areEqual(this.parentInternalId, that.parentInternalId)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.parentMessageTimestamp, that.parentMessageTimestamp)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            long internalIdValue = this.internalId;
            // Seeds with the folded internalId times 31 and passes chatId through
            // ViewCacheFactory.hashString, as ChatEntity.hashCode does. Because fewer fields
            // follow, the two types do not in general give the same hash for the same chat.
            int withChatId = ViewCacheFactory.hashString(this.chatId, ((int)(internalIdValue ^ (internalIdValue >>> 32))) * 31, 31);
            String addresseeIdValue = this.addresseeId;
            int parentMessageTimestampHash = 0;
            int withAddresseeId = (withChatId + (addresseeIdValue == null ? 0 : addresseeIdValue.hashCode())) * 31;
            long flagsValue = this.flags;
            int withFlags = (withAddresseeId + ((int)(flagsValue ^ (flagsValue >>> 32)))) * 31;
            String currentProfileIdValue = this.currentProfileId;
            int withCurrentProfileId = (withFlags + (currentProfileIdValue == null ? 0 : currentProfileIdValue.hashCode())) * 31;
            int transientValue = this.isTransient ? 1 : 0;
            int transientHash = transientValue;
            if (transientHash != 0) {
                transientHash = 1;
            }
            int withTransient = (withCurrentProfileId + transientHash) * 31;
            Long parentInternalIdValue = this.parentInternalId;
            int withParentInternalId = (withTransient + (parentInternalIdValue == null ? 0 : parentInternalIdValue.hashCode())) * 31;
            Long parentMessageTimestampValue = this.parentMessageTimestamp;
            // This is the last step: a null parentMessageTimestamp adds 0, and nothing is
            // multiplied after it.
            if (parentMessageTimestampValue != null) {
                parentMessageTimestampHash = parentMessageTimestampValue.hashCode();
            }
            return withParentInternalId + parentMessageTimestampHash;
        }

        @Override
        public final String toString() {
            // Prints the eight fields in constructor order; nullable values print as "null".
            return "PersistentChatFields(internalId=" + this.internalId + ", chatId=" + this.chatId
                    + ", addresseeId=" + this.addresseeId + ", flags=" + this.flags
                    + ", currentProfileId=" + this.currentProfileId + ", isTransient="
                    + this.isTransient + ", parentInternalId=" + this.parentInternalId
                    + ", parentMessageTimestamp=" + this.parentMessageTimestamp + ")";
        }

        /**
         * These fields are declared after the methods, but as final fields they are all assigned
         * in the constructor before any method can run.
         */
        public final long internalId;
        public final long flags;
        public final Long parentInternalId;
        public final Long parentMessageTimestamp;
        public final String addresseeId;
        public final String chatId;
        public final String currentProfileId;
        public final boolean isTransient;

        /**
         * chatId is the only argument checked; addresseeId, currentProfileId and both parent
         * values may be null.
         */
        public PersistentChatFields(long internalId, String chatId,
                String addresseeId, long flags,
                String currentProfileId, boolean isTransient, Long parentInternalId,
                Long parentMessageTimestamp) {
            Intrinsics.checkNotNullParameter(chatId, "chatId");
            this.internalId = internalId;
            this.chatId = chatId;
            this.addresseeId = addresseeId;
            this.flags = flags;
            this.currentProfileId = currentProfileId;
            this.isTransient = isTransient;
            this.parentInternalId = parentInternalId;
            this.parentMessageTimestamp = parentMessageTimestamp;
        }
    }

    /**
     * Ten chat fields. Nothing is passed to Intrinsics.checkNotNullParameter here, and every String, including name, is
     * hashed null-aware as 0.
     */
    public final static class ChatUpdateInfo {
        /**
         * Assigns the ten fields as given. This type has no chatId, createTime or seen-marker
         * field.
         */
        public ChatUpdateInfo(long internalId, String name, String avatarId,
                long version, String inviteHash, long flags,
                String description, String alias, String currentProfileId,
                boolean isTransient) {
            this.internalId = internalId;
            this.name = name;
            this.avatarId = avatarId;
            this.version = version;
            this.inviteHash = inviteHash;
            this.flags = flags;
            this.description = description;
            this.alias = alias;
            this.currentProfileId = currentProfileId;
            this.isTransient = isTransient;
        }

        @Override
        public final String toString() {
            // Uses the same name=value layout as the other toString methods, built with a
            // StringBuilder in constructor order.
            StringBuilder sb = new StringBuilder();
            sb.append("ChatUpdateInfo(internalId=");
            sb.append(this.internalId);
            sb.append(", name=");
            sb.append(this.name);
            sb.append(", avatarId=");
            sb.append(this.avatarId);
            sb.append(", version=");
            sb.append(this.version);
            sb.append(", inviteHash=");
            sb.append(this.inviteHash);
            sb.append(", flags=");
            sb.append(this.flags);
            sb.append(", description=");
            sb.append(this.description);
            sb.append(", alias=");
            sb.append(this.alias);
            sb.append(", currentProfileId=");
            sb.append(this.currentProfileId);
            sb.append(", isTransient=");
            sb.append(this.isTransient);
            sb.append(")");
            return sb.toString();
        }

        /**
         * Checks the ten fields in constructor order, internalId first, with null-safe comparison
         * for the six Strings.
         */
        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ChatUpdateInfo)) {
                return false;
            }
            ChatUpdateInfo that = (ChatUpdateInfo) other;
            if (this.internalId != that.internalId) {
                return false;
            }
            if (!Intrinsics.areEqual(this.name, that.name)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.avatarId, that.avatarId)) {
                return false;
            }
            if (this.version != that.version) {
                return false;
            }
            if (!Intrinsics.areEqual(this.inviteHash, that.inviteHash)) {
                return false;
            }
            if (this.flags != that.flags) {
                return false;
            }
            if (!Intrinsics.areEqual(this.description, that.description)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.alias, that.alias)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.currentProfileId, that.currentProfileId)) {
                return false;
            }
            if (this.isTransient != that.isTransient) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            long internalIdValue = this.internalId;
            String nameValue = this.name;
            int currentProfileIdHash = 0;
            // Seeds with the folded internalId times 31, then adds name's hash or 0. For example,
            // internalId 2 and a null name give (2*31 + 0)*31 = 1922.
            int withName = ((((int)(internalIdValue ^ (internalIdValue >>> 32))) * 31) + (nameValue == null ? 0 : nameValue.hashCode())) * 31;
            String avatarIdValue = this.avatarId;
            int withAvatarId = (withName + (avatarIdValue == null ? 0 : avatarIdValue.hashCode())) * 31;
            long versionValue = this.version;
            int withVersion = ((withAvatarId + ((int)(versionValue ^ (versionValue >>> 32)))) * 31);
            String inviteHashValue = this.inviteHash;
            int withInviteHash = (withVersion + (inviteHashValue == null ? 0 : inviteHashValue.hashCode())) * 31;
            long flagsValue = this.flags;
            int withFlags = (withInviteHash + ((int)(flagsValue ^ (flagsValue >>> 32)))) * 31;
            String descriptionValue = this.description;
            int withDescription = (withFlags + (descriptionValue == null ? 0 : descriptionValue.hashCode())) * 31;
            String aliasValue = this.alias;
            int withAlias = (withDescription + (aliasValue == null ? 0 : aliasValue.hashCode())) * 31;
            String currentProfileIdValue = this.currentProfileId;
            if (currentProfileIdValue != null) {
                currentProfileIdHash = currentProfileIdValue.hashCode();
            }
            // currentProfileId is added after its null check, and the result is multiplied once
            // more so that isTransient, as 1 or 0, closes the chain.
            int withCurrentProfileId = (withAlias + currentProfileIdHash) * 31;
            int transientValue = this.isTransient ? 1 : 0;
            int transientHash = transientValue;
            if (transientHash != 0) {
                transientHash = 1;
            }
            return withCurrentProfileId + transientHash;
        }

        public final long internalId;
        public final long version;
        public final long flags;
        public final String alias;
        public final String avatarId;
        public final String currentProfileId;
        public final String description;
        public final String inviteHash;
        public final String name;
        public final boolean isTransient;
    }

    /**
     * chatId is passed to Intrinsics.checkNotNullParameter in the constructor, and hashCode calls chatId.hashCode() with no
     * null branch.
     */
    public final static class InternalIdChatId {
        public final long internalId;
        public final String chatId;

        public InternalIdChatId(long internalId, String chatId) {
            Intrinsics.checkNotNullParameter(chatId, "chatId");
            this.internalId = internalId;
            this.chatId = chatId;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("InternalIdChatId(internalId=");
            sb.append(this.internalId);
            sb.append(", chatId=");
            sb.append(this.chatId);
            sb.append(")");
            return sb.toString();
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof InternalIdChatId)) {
                return false;
            }
            InternalIdChatId that = (InternalIdChatId) other;
            if (this.internalId != that.internalId) {
                return false;
            }
            if (!Intrinsics.areEqual(this.chatId, that.chatId)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            long internalIdValue = this.internalId;
            // The result is chatId's hash plus the folded internalId times 31. For example,
            // internalId 1 and chatId "a" (97) give 31 + 97 = 128.
            return this.chatId.hashCode() + (((int)(internalIdValue ^ (internalIdValue >>> 32))) * 31);
        }
    }

    /**
     * Pairs a nullable internalId with a primitive version. No argument is checked, so an instance
     * may have no internalId.
     */
    public final static class InternalIdVersion {
        public final long version;
        public final Long internalId;

        public InternalIdVersion(Long internalId, long version) {
            this.internalId = internalId;
            this.version = version;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof InternalIdVersion)) {
                return false;
            }
            InternalIdVersion that = (InternalIdVersion) other;
            // Intrinsics.areEqual on the boxed ids compares values, not Long identities, so two
            // separately boxed equal ids match.
            if (!Intrinsics.areEqual(this.internalId, that.internalId)) {
                return false;
            }
            if (this.version == that.version) {
                return true;
            }
            return false;
        }

        @Override
        public final int hashCode() {
            Long internalIdValue = this.internalId;
            // A null internalId contributes 0, and so does 0L. For example, null with version 7
            // gives 0*31 + 7 = 7, the same as 0L with version 7, while equals still tells the two
            // apart.
            int result = (internalIdValue != null ? internalIdValue.hashCode() : 0) * 31;
            long versionValue = this.version;
            return result + ((int)(versionValue ^ (versionValue >>> 32)));
        }

        /**
         * A null internalId prints as "null" through StringBuilder.append.
         */
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("InternalIdVersion(internalId=");
            sb.append(this.internalId);
            sb.append(", version=");
            sb.append(this.version);
            sb.append(")");
            return sb.toString();
        }
    }
}

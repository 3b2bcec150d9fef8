/*
 * Immutable value for one chat message: row, chat, history, sequence, previous-history, internal
 * and message ids, flags, a double timestamp, author, several optional string payloads, an edit
 * time, and view and forward counts. The constructor requires only author to be non-null; every
 * other reference field may be null. equals, hashCode and toString each walk all seventeen fields
 * in declaration order. time is compared with Double.compare and hashed through
 * Double.doubleToLongBits, and the two agree: NaN equals NaN, and 0.0 differs from -0.0. Two
 * static nested tuples carry smaller sets of the same values with their own value semantics.
 */
package com.yandex.messaging.internal.storage.messages;

import kotlin.jvm.internal.Intrinsics;

public final class MessagesEntity {
    /**
     * Boxed and nullable; a null rowId hashes to 0, and two null rowIds compare equal.
     */
    public final Long rowId;

    public final long chatInternalId;

    public final long messageHistoryId;

    public final long messageSeqNumber;

    public final long messagePrevHistoryId;

    public final long msgInternalId;

    public final long flags;

    /**
     * Nullable, like data, customPayload, replyData and notificationMeta; each null hashes to 0
     * and prints as the text null.
     */
    public final String messageId;

    public final double time;

    /**
     * The only reference field the constructor rejects when null, which is why hashCode calls
     * author.hashCode() without a guard.
     */
    public final String author;

    public final String data;

    public final String customPayload;

    public final String replyData;

    public final long editTime;

    public final long viewsCount;

    public final long forwardsCount;

    public final String notificationMeta;

    /**
     * Arguments are stored as given, with no range checks, so negative ids, times or counts are
     * accepted.
     */
    public MessagesEntity(Long rowId, long chatInternalId, long messageHistoryId,
                          long messageSeqNumber, long messagePrevHistoryId, long msgInternalId,
                          long flags, String messageId, double time,
                          String author, String data, String customPayload,
                          String replyData, long editTime, long viewsCount,
                          long forwardsCount, String notificationMeta) {
        // Only author is checked, and a null here fails before any field is assigned.
        Intrinsics.checkNotNullParameter(author, "author");
        this.rowId = rowId;
        this.chatInternalId = chatInternalId;
        this.messageHistoryId = messageHistoryId;
        this.messageSeqNumber = messageSeqNumber;
        this.messagePrevHistoryId = messagePrevHistoryId;
        this.msgInternalId = msgInternalId;
        this.flags = flags;
        this.messageId = messageId;
        this.time = time;
        this.author = author;
        this.data = data;
        this.customPayload = customPayload;
        this.replyData = replyData;
        this.editTime = editTime;
        this.viewsCount = viewsCount;
        this.forwardsCount = forwardsCount;
        this.notificationMeta = notificationMeta;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessagesEntity)) {
            return false;
        }
        MessagesEntity other = (MessagesEntity) obj;
        // Checks run in declaration order and return at the first mismatch. A new field should go
        // here, in hashCode and in toString together, because a field that is hashed but not
        // compared would let equal objects hash differently.
        if (!Intrinsics.areEqual(this.rowId, other.rowId)) {
            return false;
        }
        if (this.chatInternalId != other.chatInternalId) {
            return false;
        }
        if (this.messageHistoryId != other.messageHistoryId) {
            return false;
        }
        if (this.messageSeqNumber != other.messageSeqNumber) {
            return false;
        }
        if (this.messagePrevHistoryId != other.messagePrevHistoryId) {
            return false;
        }
        if (this.msgInternalId != other.msgInternalId) {
            return false;
        }
        if (this.flags != other.flags) {
            return false;
        }
        if (!Intrinsics.areEqual(this.messageId, other.messageId)) {
            return false;
        }
        // Double.compare returns 0 for two NaNs, where == would not, and it tells 0.0 from -0.0,
        // matching the bit-pattern term in hashCode.
        if (java.lang.Double.compare(this.time, other.time) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.author, other.author)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, other.data)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.customPayload, other.customPayload)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.replyData, other.replyData)) {
            return false;
        }
        if (this.editTime != other.editTime) {
            return false;
        }
        if (this.viewsCount != other.viewsCount) {
            return false;
        }
        if (this.forwardsCount != other.forwardsCount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.notificationMeta, other.notificationMeta)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain starting from rowId's hash, where each long adds (int)(v ^ (v >>>
        // 32)) and overflow wraps silently. Example: a null rowId and chatInternalId 5 give 0,
        // then 0 * 31 + 5 = 5, before messageHistoryId is mixed in.
        int result = this.rowId == null ? 0 : this.rowId.hashCode();
        result = (result * 31)
                + ((int) (this.chatInternalId ^ (this.chatInternalId >>> 32)));
        result = (result * 31)
                + ((int) (this.messageHistoryId ^ (this.messageHistoryId >>> 32)));
        result = (result * 31)
                + ((int) (this.messageSeqNumber ^ (this.messageSeqNumber >>> 32)));
        result = (result * 31)
                + ((int) (this.messagePrevHistoryId ^ (this.messagePrevHistoryId >>> 32)));
        result = (result * 31)
                + ((int) (this.msgInternalId ^ (this.msgInternalId >>> 32)));
        result = (result * 31)
                + ((int) (this.flags ^ (this.flags >>> 32)));
        result = (result * 31)
                + (this.messageId == null ? 0 : this.messageId.hashCode());
        // The double is hashed through its 64-bit pattern, folded the same way as the longs.
        result = (result * 31)
                + ((int) (java.lang.Double.doubleToLongBits(this.time) ^ (java.lang.Double.doubleToLongBits(this.time) >>> 32)));
        // No null guard is needed, because the constructor rejects a null author.
        result = (result * 31)
                + this.author.hashCode();
        result = (result * 31)
                + (this.data == null ? 0 : this.data.hashCode());
        result = (result * 31)
                + (this.customPayload == null ? 0 : this.customPayload.hashCode());
        result = (result * 31)
                + (this.replyData == null ? 0 : this.replyData.hashCode());
        result = (result * 31)
                + ((int) (this.editTime ^ (this.editTime >>> 32)));
        result = (result * 31)
                + ((int) (this.viewsCount ^ (this.viewsCount >>> 32)));
        result = (result * 31)
                + ((int) (this.forwardsCount ^ (this.forwardsCount >>> 32)));
        result = (result * 31)
                + (this.notificationMeta == null ? 0 : this.notificationMeta.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Every field prints as name=value in declaration order, and the text ends with a closing
        // parenthesis.
        StringBuilder sb = new StringBuilder();
        sb.append("MessagesEntity(");
        sb.append("rowId=").append(this.rowId).append(", ");
        sb.append("chatInternalId=").append(this.chatInternalId).append(", ");
        sb.append("messageHistoryId=").append(this.messageHistoryId).append(", ");
        sb.append("messageSeqNumber=").append(this.messageSeqNumber).append(", ");
        sb.append("messagePrevHistoryId=").append(this.messagePrevHistoryId).append(", ");
        sb.append("msgInternalId=").append(this.msgInternalId).append(", ");
        sb.append("flags=").append(this.flags).append(", ");
        sb.append("messageId=").append(this.messageId).append(", ");
        sb.append("time=").append(this.time).append(", ");
        sb.append("author=").append(this.author).append(", ");
        sb.append("data=").append(this.data).append(", ");
        sb.append("customPayload=").append(this.customPayload).append(", ");
        sb.append("replyData=").append(this.replyData).append(", ");
        sb.append("editTime=").append(this.editTime).append(", ");
        sb.append("viewsCount=").append(this.viewsCount).append(", ");
        sb.append("forwardsCount=").append(this.forwardsCount).append(", ");
        sb.append("notificationMeta=").append(this.notificationMeta).append(')');
        return sb.toString();
    }

    /**
     * A static nested value holding msgInternalId, messageId, a sequence number,
     * messagePrevHistoryId and time. Unlike the outer class it checks no argument, so messageId
     * may be null, and equals and hashCode cover all five fields in order.
     */
    public static final class IdsTimeTuple {
        public final long msgInternalId;
        public final String messageId;
        /**
         * Named messageSequenceNumber here but messageSeqNumber in MessagesEntity, so code that
         * copies between the two must pair the names explicitly.
         */
        public final long messageSequenceNumber;
        public final long messagePrevHistoryId;
        public final double time;

        public IdsTimeTuple(long msgInternalId, String messageId,
                            long messageSequenceNumber, long messagePrevHistoryId, double time) {
            this.msgInternalId = msgInternalId;
            this.messageId = messageId;
            this.messageSequenceNumber = messageSequenceNumber;
            this.messagePrevHistoryId = messagePrevHistoryId;
            this.time = time;
        }

        @Override
        public boolean equals(java.lang.Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof IdsTimeTuple)) {
                return false;
            }
            IdsTimeTuple other = (IdsTimeTuple) obj;
            if (this.msgInternalId != other.msgInternalId) {
                return false;
            }
            if (!Intrinsics.areEqual(this.messageId, other.messageId)) {
                return false;
            }
            if (this.messageSequenceNumber != other.messageSequenceNumber) {
                return false;
            }
            if (this.messagePrevHistoryId != other.messagePrevHistoryId) {
                return false;
            }
            // The same Double.compare rule as in the outer equals, which keeps it consistent with
            // the doubleToLongBits term in hashCode.
            if (java.lang.Double.compare(this.time, other.time) != 0) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Example: msgInternalId 1, a null messageId, both other longs 0 and time 0.0 give 1,
            // 31, 961, 29791, then 923521, because the bit pattern of 0.0 is all zeros.
            int result = (int) (this.msgInternalId ^ (this.msgInternalId >>> 32));
            result = (result * 31)
                    + (this.messageId == null ? 0 : this.messageId.hashCode());
            result = (result * 31)
                    + ((int) (this.messageSequenceNumber ^ (this.messageSequenceNumber >>> 32)));
            result = (result * 31)
                    + ((int) (this.messagePrevHistoryId ^ (this.messagePrevHistoryId >>> 32)));
            result = (result * 31)
                    + ((int) (java.lang.Double.doubleToLongBits(this.time) ^ (java.lang.Double.doubleToLongBits(this.time) >>> 32)));
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("IdsTimeTuple(");
            sb.append("msgInternalId=").append(this.msgInternalId).append(", ");
            sb.append("messageId=").append(this.messageId).append(", ");
            sb.append("messageSequenceNumber=").append(this.messageSequenceNumber).append(", ");
            sb.append("messagePrevHistoryId=").append(this.messagePrevHistoryId).append(", ");
            sb.append("time=").append(this.time);
            sb.append(')');
            return sb.toString();
        }
    }

    /**
     * A static nested value pairing msgInternalId with flags; both are primitives, so there is no
     * null handling and the constructor checks nothing.
     */
    public static final class InternalIdFlagsTuple {
        public final long msgInternalId;
        public final long flags;

        public InternalIdFlagsTuple(long msgInternalId, long flags) {
            this.msgInternalId = msgInternalId;
            this.flags = flags;
        }

        @Override
        public boolean equals(java.lang.Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof InternalIdFlagsTuple)) {
                return false;
            }
            InternalIdFlagsTuple other = (InternalIdFlagsTuple) obj;
            if (this.msgInternalId != other.msgInternalId) {
                return false;
            }
            if (this.flags != other.flags) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Example: msgInternalId 2 and flags 3 give 2 * 31 + 3 = 65.
            return ((((int) (this.msgInternalId ^ (this.msgInternalId >>> 32))) * 31)
                    + ((int) (this.flags ^ (this.flags >>> 32))));
        }

        @Override
        public String toString() {
            // For that example the output is InternalIdFlagsTuple(msgInternalId=2, flags=3).
            StringBuilder sb = new StringBuilder();
            sb.append("InternalIdFlagsTuple(");
            sb.append("msgInternalId=").append(this.msgInternalId).append(", ");
            sb.append("flags=").append(this.flags);
            sb.append(')');
            return sb.toString();
        }
    }
}

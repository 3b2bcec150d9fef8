/*
 * Holds one poll vote as an immutable value: the target message's timestamp and chat, the chosen
 * options, the operation type, and an optional forwarded source given as a timestamp and chat.
 * Equality and hashing cover all six fields in declaration order, so two votes that differ in any
 * field, including a null versus a set forward field, count as distinct. The two forward fields
 * are the only ones allowed to be null.
 */
package com.yandex.messaging.internal.storage.poll;

public final class PendingPollVoteEntity {
    public final long messageTimestamp;
    public final java.lang.String chatId;
    public final int choices;
    public final com.yandex.messaging.domain.poll.PollMessageVote.OperationType operationType;
    public final java.lang.Long forwardMessageTimestamp;
    public final java.lang.String forwardChatId;

    public PendingPollVoteEntity(
            long messageTimestamp,
            @androidx.annotation.NonNull java.lang.String chatId,
            int choices,
            @androidx.annotation.NonNull com.yandex.messaging.domain.poll.PollMessageVote.OperationType operationType,
            @androidx.annotation.Nullable java.lang.Long forwardMessageTimestamp,
            @androidx.annotation.Nullable java.lang.String forwardChatId) {
        super();
        // Only chatId and operationType are checked here; the nullable forward fields and the
        // primitive fields pass through unchecked.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatId, "chatId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(operationType, "operationType");
        this.messageTimestamp = messageTimestamp;
        this.chatId = chatId;
        this.choices = choices;
        this.operationType = operationType;
        this.forwardMessageTimestamp = forwardMessageTimestamp;
        this.forwardChatId = forwardChatId;
    }

    @java.lang.Override
    public final int hashCode() {
        // Builds the hash with a multiplier of 31 in field order: the folded timestamp, then
        // chatId, then choices. Each step multiplies the running value by 31 before adding the
        // next field's hash.
        int result = ((((((int) (this.messageTimestamp ^ (this.messageTimestamp >>> 32))) * 31)
                + this.chatId.hashCode()) * 31)
                + this.choices) * 31;
        int result2 = (result + this.operationType.hashCode()) * 31;
        // The variable result is reused here for the hash of forwardMessageTimestamp, while
        // result2 carries the running value through operationType. A null forward field adds 0,
        // matching equals, which treats two nulls as equal.
        result = (this.forwardMessageTimestamp == null) ? 0 : this.forwardMessageTimestamp.hashCode();
        return (((result2 + result) * 31)
                + ((this.forwardChatId == null) ? 0 : this.forwardChatId.hashCode()));
    }

    @java.lang.Override
    @androidx.annotation.NonNull
    public final java.lang.String toString() {
        return "PendingPollVoteEntity(messageTimestamp="
                + this.messageTimestamp + ", chatId="
                + this.chatId + ", choices="
                + this.choices + ", operationType="
                + this.operationType + ", forwardMessageTimestamp="
                + this.forwardMessageTimestamp + ", forwardChatId="
                + this.forwardChatId + ')';
    }

    @java.lang.Override
    public final boolean equals(@androidx.annotation.Nullable java.lang.Object other) {
        if (this == other) return true;
        if (!(other instanceof PendingPollVoteEntity)) return false;
        PendingPollVoteEntity otherObj = (PendingPollVoteEntity) other;
        if (this.messageTimestamp != otherObj.messageTimestamp) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.chatId, otherObj.chatId)) return false;
        if (this.choices != otherObj.choices) return false;
        // operationType is compared by reference, not through equals.
        if (this.operationType != otherObj.operationType) return false;
        // areEqual returns true when both values are null, so two votes with no forwarded source
        // match on these fields.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.forwardMessageTimestamp, otherObj.forwardMessageTimestamp))
            return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.forwardChatId, otherObj.forwardChatId))
            return false;

        return true;
    }
}

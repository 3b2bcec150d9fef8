/*
 * Holds a chat id and a long ordering value as an immutable value object. Two instances are equal
 * only when both the id and the order match, and hashCode mixes the same two fields so that equal
 * instances hash alike.
 */
package com.yandex.messaging.internal.storage.pinned;

public final class PinnedChatsEntity {

    public final java.lang.String chatId;

    public final long chatsOrder;

    public PinnedChatsEntity(
      @androidx.annotation.NonNull
      java.lang.String chatId,
      long chatsOrder) {
        // A null chatId is rejected with an exception before any field is set, which lets hashCode
        // call chatId.hashCode() without a null check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatId, "chatId");
        this.chatId = chatId;
        this.chatsOrder = chatsOrder;
    }

    @java.lang.Override
    public final java.lang.String toString() {
        return "PinnedChatsEntity(chatId=" + this.chatId + ", chatsOrder=" + this.chatsOrder + ')';
    }

    @java.lang.Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) return true;
        if (!(other instanceof PinnedChatsEntity)) return false;
        PinnedChatsEntity that = (PinnedChatsEntity) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.chatId, that.chatId)) return false;
        if (this.chatsOrder != that.chatsOrder) return false;
        return true;
    }

    @java.lang.Override
    public final int hashCode() {
        // The long is folded into an int by XOR-ing its high and low 32 bits, as Long.hashCode
        // does. For example, chatsOrder 0x100000005 gives 1 XOR 5 = 4.
        return (this.chatId.hashCode() * 31) + (int) (this.chatsOrder ^ (this.chatsOrder >>> 32));
    }
}

/*
 * Records that a chat has a personal mention, identified by row id, chat id, message timestamp and
 * a thread flag. equals compares all four fields, and hashCode and toString are derived from the
 * same fields.
 */
package com.yandex.messaging.internal.storage.personal;

import support.ViewCacheFactory;


import builderutil.BuilderAppender;

import com.yandex.messaging.internal.storage.StringConcat;

import kotlin.jvm.internal.Intrinsics;

public final class PersonalMentionsEntity {
    public final String chatId;
    public final boolean isThread;
    public final long messageTimestamp;
    public final long rowId;

    public PersonalMentionsEntity(long rowId, String chatId, long messageTimestamp, boolean isThread) {
        Intrinsics.checkNotNullParameter(chatId, "chatId");
        this.rowId = rowId;
        this.chatId = chatId;
        this.messageTimestamp = messageTimestamp;
        this.isThread = isThread;
    }

    @Override
    public final int hashCode() {
        long rowId = this.rowId;
        // Hash chaining starts from rowId folded into an int by XOR-ing its two halves and
        // multiplied by 31. chatId is then mixed in through ViewCacheFactory.combineHash.
        int hash = ViewCacheFactory.combineHash(this.chatId, ((int) (rowId ^ (rowId >>> 32))) * 31, 31);
        long messageTimestamp = this.messageTimestamp;
        // The folded timestamp is added, the sum is multiplied by 31, and the thread flag adds 1
        // or 0. With running hash h and folded timestamp t, a thread gives (h + t)*31 + 1.
        return ((hash + ((int) ((messageTimestamp >>> 32) ^ messageTimestamp))) * 31) + (this.isThread ? 1 : 0);
    }

    @Override
    public final String toString() {
        long rowId = this.rowId;
        String chatId = this.chatId;
        long messageTimestamp = this.messageTimestamp;
        boolean isThread = this.isThread;
        StringBuilder builder = new StringBuilder("PersonalMentionsEntity(rowId=").append(rowId).append(", chatId=").append(chatId);
        BuilderAppender.appendField(builder, ", messageTimestamp=", messageTimestamp, ", isThread=");
        return StringConcat.appendAndBuild(builder, isThread, ")");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PersonalMentionsEntity)) {
            return false;
        }
        PersonalMentionsEntity personalMentionsEntity = (PersonalMentionsEntity) obj;
        // rowId is compared first and timestamps later, so most mismatches are found by cheap long
        // comparisons before the chatId string is compared.
        return this.rowId == personalMentionsEntity.rowId && Intrinsics.areEqual(this.chatId, personalMentionsEntity.chatId) && this.messageTimestamp == personalMentionsEntity.messageTimestamp && this.isThread == personalMentionsEntity.isThread;
    }
}

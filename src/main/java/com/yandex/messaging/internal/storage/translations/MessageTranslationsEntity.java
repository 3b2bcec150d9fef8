/*
 * Immutable record of one translated message: chat and message-history ids, a version, source and
 * target languages, the translated text and an optional row id. Equality compares all seven
 * fields, and hashing folds them in the same order, so two records match only when every value
 * agrees, including whether the row id is set.
 */
package com.yandex.messaging.internal.storage.translations;

import support.ViewCacheFactory;


import text.StringBuilderHelper;

import com.yandex.messaging.internal.storage.StringBuilders;

import kotlin.jvm.internal.Intrinsics;

public final class MessageTranslationsEntity {
    public final long chatInternalId;
    /**
     * Nullable, unlike the other numbers; equals treats two null row ids as equal, and hashCode
     * maps null to 0.
     */
    public final Long rowId;
    public final String originalLang;
    public final long messageHistoryId;
    public final String translatedLang;
    public final String translatedText;
    public final long version;

    public MessageTranslationsEntity(Long rowId, long chatInternalId, long messageHistoryId, long version, String originalLang, String translatedLang, String translatedText) {
        // The three strings go to the helper paired with their names; hashCode later calls
        // translatedText.hashCode() without a test, so a null text would throw there.
        StringBuilders.checkNotNullParameters(originalLang, "originalLang", translatedLang, "translatedLang", translatedText, "translatedText");
        this.rowId = rowId;
        this.chatInternalId = chatInternalId;
        this.messageHistoryId = messageHistoryId;
        this.version = version;
        this.originalLang = originalLang;
        this.translatedLang = translatedLang;
        this.translatedText = translatedText;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessageTranslationsEntity)) {
            return false;
        }
        MessageTranslationsEntity messageTranslationsEntity = (MessageTranslationsEntity) obj;
        return Intrinsics.areEqual(this.rowId, messageTranslationsEntity.rowId) && this.chatInternalId == messageTranslationsEntity.chatInternalId && this.messageHistoryId == messageTranslationsEntity.messageHistoryId && this.version == messageTranslationsEntity.version && Intrinsics.areEqual(this.originalLang, messageTranslationsEntity.originalLang) && Intrinsics.areEqual(this.translatedLang, messageTranslationsEntity.translatedLang) && Intrinsics.areEqual(this.translatedText, messageTranslationsEntity.translatedText);
    }

    @Override
    public final int hashCode() {
        Long rowId = this.rowId;
        // Each long is folded to an int as (int)(x ^ (x >>> 32)), and the running total is
        // multiplied by 31 between fields; e.g. a messageHistoryId of 0x100000001 folds to 0, the
        // same as an id of 0.
        int hash = (rowId == null ? 0 : rowId.hashCode()) * 31;
        long chatInternalId = this.chatInternalId;
        long messageHistoryId = this.messageHistoryId;
        long version = this.version;
        hash = ViewCacheFactory.addHash(this.originalLang, (((hash + (int) (chatInternalId ^ (chatInternalId >>> 32))) * 31 + (int) (messageHistoryId ^ (messageHistoryId >>> 32))) * 31 + (int) (version ^ (version >>> 32))) * 31, 31);
        hash = ViewCacheFactory.addHash(this.translatedLang, hash, 31);
        // The last field is added after the final multiply, with no further multiply by 31, so it
        // shifts the hash by exactly its own hash code.
        return this.translatedText.hashCode() + hash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MessageTranslationsEntity(rowId=");
        builder.append(this.rowId);
        builder.append(", chatInternalId=");
        builder.append(this.chatInternalId);
        StringBuilderHelper.appendLong(builder, ", messageHistoryId=", this.messageHistoryId, ", version=");
        builder.append(this.version);
        builder.append(", originalLang=");
        builder.append(this.originalLang);
        StringBuilders.appendStrings(builder, ", translatedLang=", this.translatedLang, ", translatedText=", this.translatedText);
        return builder.append(")").toString();
    }
}

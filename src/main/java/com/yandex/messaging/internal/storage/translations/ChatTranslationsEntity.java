/*
 * Immutable pair of a chat's internal id and a translation language, which may be null because the
 * constructor does not check it. Equality compares both fields, and the hash is built from the
 * same two, so content-equal instances hash the same.
 */
package com.yandex.messaging.internal.storage.translations;


import kotlin.jvm.internal.Intrinsics;

public final class ChatTranslationsEntity {
    public final long chatInternalId;
    public final String translationLang;

    public ChatTranslationsEntity(long chatInternalId, String translationLang) {
        this.chatInternalId = chatInternalId;
        this.translationLang = translationLang;
    }

    @Override
    public final String toString() {
        return new StringBuilder("ChatTranslationsEntity(chatInternalId=").append(this.chatInternalId).append(", translationLang=").append(this.translationLang).append(")").toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatTranslationsEntity)) {
            return false;
        }
        ChatTranslationsEntity chatTranslationsEntity = (ChatTranslationsEntity) other;
        return this.chatInternalId == chatTranslationsEntity.chatInternalId && Intrinsics.areEqual(this.translationLang, chatTranslationsEntity.translationLang);
    }

    @Override
    public final int hashCode() {
        long chatInternalId = this.chatInternalId;
        // The id is folded to an int the way Long.hashCode does, multiplied by 31, and the
        // language hash is added, or 0 for null; e.g. id 5 with a null language gives 5 * 31 =
        // 155.
        return (int) (chatInternalId ^ (chatInternalId >>> 32)) * 31 + (this.translationLang == null ? 0 : this.translationLang.hashCode());
    }
}

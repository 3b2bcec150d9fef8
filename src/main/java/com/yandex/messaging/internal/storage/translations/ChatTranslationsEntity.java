package com.yandex.messaging.internal.storage.translations;

import androidx.activity.result.d_2;

import x31.g_2;

public final class ChatTranslationsEntity {
    public final long chatInternalId;
    public final String translationLang;

    public ChatTranslationsEntity(long chatInternalId, String translationLang) {
        this.chatInternalId = chatInternalId;
        this.translationLang = translationLang;
    }

    @Override
    public final String toString() {
        return d_2.g("ChatTranslationsEntity(chatInternalId=", this.chatInternalId, ", translationLang=", this.translationLang).append(")").toString();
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
        return this.chatInternalId == chatTranslationsEntity.chatInternalId && g_2.d(this.translationLang, chatTranslationsEntity.translationLang);
    }

    @Override
    public final int hashCode() {
        long chatInternalId = this.chatInternalId;
        return (int) (chatInternalId ^ (chatInternalId >>> 32)) * 31 + (this.translationLang == null ? 0 : this.translationLang.hashCode());
    }
}

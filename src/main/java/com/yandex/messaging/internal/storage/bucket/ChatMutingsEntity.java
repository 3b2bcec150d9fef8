/*
 * Immutable record of a chat's mute settings with structural equality. Two instances are equal
 * when chatId, both flags and the nullable version all match, and hashCode folds the same four
 * fields in that order.
 */
package com.yandex.messaging.internal.storage.bucket;

import kotlin.jvm.internal.Intrinsics;

public final class ChatMutingsEntity {
    public final String chatId;
    public final boolean isMute;
    public final boolean isMuteMentions;
    /**
     * Nullable: equals and hashCode accept null here, unlike chatId, which the constructor rejects
     * when null.
     */
    public final Long version;

    public ChatMutingsEntity(String chatId, boolean isMute, boolean isMuteMentions, Long version) {
        Intrinsics.checkNotNullParameter(chatId, "chatId");
        this.chatId = chatId;
        this.isMute = isMute;
        this.isMuteMentions = isMuteMentions;
        this.version = version;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ChatMutingsEntity)) {
            return false;
        }
        ChatMutingsEntity that = (ChatMutingsEntity) other;
        if (!Intrinsics.areEqual(this.chatId, that.chatId)) {
            return false;
        }
        if (this.isMute != that.isMute) {
            return false;
        }
        if (this.isMuteMentions != that.isMuteMentions) {
            return false;
        }
        if (!Intrinsics.areEqual(this.version, that.version)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This is a 31-based chain over chatId, isMute, isMuteMentions and version, with each flag
        // as 1 or 0 and a null version as 0. Example: chatId "a" (97), mute true, mentions false
        // and version null give 97*31=3007, +1=3008, *31=93248, +0, *31=2890688.
        int withChatId = this.chatId.hashCode() * 31;
        int muteValue = this.isMute ? 1 : 0;
        int muteHash = muteValue;
        if (muteHash != 0) {
            muteHash = 1;
        }
        int withMute = (withChatId + muteHash) * 31;
        int muteMentionsValue = this.isMuteMentions ? 1 : 0;
        int muteMentionsHash = muteMentionsValue;
        if (muteMentionsHash != 0) {
            muteMentionsHash = 1;
        }
        int withMuteMentions = (withMute + muteMentionsHash) * 31;
        Long versionValue = this.version;
        return withMuteMentions + (versionValue == null ? 0 : versionValue.hashCode());
    }

    @Override
    public final String toString() {
        return "ChatMutingsEntity(chatId=" + this.chatId + ", isMute=" + this.isMute + ", isMuteMentions=" + this.isMuteMentions + ", version=" + this.version + ")";
    }
}

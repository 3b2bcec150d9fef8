/*
 * Immutable request parameters pairing a non-null chat id with a numeric organization id; the
 * @Json names map them to the JSON keys "chat" and "organization_id", and @JsonClass asks Moshi to
 * generate the adapter.
 */
package com.yandex.messaging.domain.chat;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class UpdateChatOrganizationsParams {
    private final String chatId;
    private final long orgId;

    /**
     * orgId is a primitive long and cannot be null, so only chatId is checked.
     */
    public UpdateChatOrganizationsParams(@Json(name = "chat") String chatId, @Json(name = "organization_id") long orgId) {
        Intrinsics.checkNotNullParameter(chatId, "chatId");
        this.chatId = chatId;
        this.orgId = orgId;
    }

    public final String getChatId() {
        return this.chatId;
    }

    public final long getOrgId() {
        return this.orgId;
    }
}

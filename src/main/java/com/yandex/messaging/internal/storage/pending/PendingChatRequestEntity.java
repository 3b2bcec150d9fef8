package com.yandex.messaging.internal.storage.pending;

import com.yandex.messaging.ChatRequest;

import kotlin.jvm.internal.Intrinsics;

public final class PendingChatRequestEntity {
    public final ChatRequest chatRequest;
    public final String chatRequestId;

    /**
     * Both values must be non-null; the id is taken as given and never checked against
     * chatRequest.
     */
    public PendingChatRequestEntity(String chatRequestId, ChatRequest chatRequest) {
        Intrinsics.checkNotNullParameter(chatRequestId, "chatRequestId");
        Intrinsics.checkNotNullParameter(chatRequest, "chatRequest");
        this.chatRequestId = chatRequestId;
        this.chatRequest = chatRequest;
    }

    /**
     * The id always comes from chatRequest, so a request whose id() returns null fails
     * here instead of creating an entity without an id.
     */
    public PendingChatRequestEntity(ChatRequest chatRequest) {
        Intrinsics.checkNotNullParameter(chatRequest, "chatRequest");
        this.chatRequest = chatRequest;
        String requestId = chatRequest.id();
        Intrinsics.checkNotNullParameter(requestId, "chatRequestId");
        this.chatRequestId = requestId;
    }
}

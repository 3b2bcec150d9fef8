/*
 * Holds a list of reduced per-chat history entries and a numeric status, bound to JSON keys and
 * proto tags.
 */
package com.yandex.messaging.internal.entities.transport;

import com.squareup.moshi.Json;

import proto.ProtoField;

public class ReducedHistoryResponse {
    @Json(name = "Chats")
    @ProtoField(tag = 1)
    public ReducedChatHistoryResponse[] chats;

    @Json(name = "Status")
    @ProtoField(tag = 4)
    public int status;
}

/*
 * Holds a list of per-chat history entries and a numeric status, each bound to a JSON key and a
 * proto tag.
 */
package com.yandex.messaging.internal.entities.transport;

import com.squareup.moshi.Json;

import proto.ProtoField;

public class OnlyTimestampsHistoryResponse {
    @Json(name = "Chats")
    @ProtoField(tag = 1)
    public OnlyTimestampsChatHistoryResponse[] chats;

    @Json(name = "Status")
    @ProtoField(tag = 4)
    public int status;
}

/*
 * Holds a status code and a last server message that is not marked required, bound to JSON keys
 * and proto tags 1 and 4.
 */
package com.yandex.messaging.internal.entities.transport;

import com.squareup.moshi.Json;
import com.yandex.messaging.internal.entities.message.ServerMessage;

import proto.ProtoField;

public class SubscriptionResponse {

    @Json(name = "Status")
    @ProtoField(tag = 1)
    public int status;

    @Json(name = "LastMessage")
    @ProtoField(tag = 4)
    public ServerMessage lastMessage;
}

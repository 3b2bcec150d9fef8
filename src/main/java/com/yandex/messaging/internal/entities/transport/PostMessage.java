/*
 * Pairs a client message, marked required, with metadata. The meta field starts as a fresh
 * MessageMeta, so a newly built instance has non-null meta.
 */
package com.yandex.messaging.internal.entities.transport;

import com.squareup.moshi.Json;
import com.yandex.messaging.internal.entities.message.ClientMessage;

import proto.ProtoField;
import serialization.Required;

public class PostMessage {

    @Json(name = "ClientMessage")
    @Required
    @ProtoField(tag = 101)
    public ClientMessage clientMessage;


    @Json(name = "Meta")
    @ProtoField(tag = 102)
    public MessageMeta meta = new MessageMeta();
}

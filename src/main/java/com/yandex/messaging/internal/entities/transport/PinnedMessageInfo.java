/*
 * Carries two long values, read from the JSON keys PinnedMessageTs and LastActionTsMcs or from
 * proto tags 1 and 2.
 */
package com.yandex.messaging.internal.entities.transport;

import com.squareup.moshi.Json;

import proto.ProtoField;

public class PinnedMessageInfo {
    @Json(name = "PinnedMessageTs")
    @ProtoField(tag = 1)
    public long timestamp;

    @Json(name = "LastActionTsMcs")
    @ProtoField(tag = 2)
    public long lastActionTs;
}

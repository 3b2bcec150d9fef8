/*
 * Holds a message's timestamp, previous timestamp, sequence number and version, each mapped to a
 * JSON key and to a protobuf tag from 1 to 4.
 */
package com.yandex.messaging.internal.entities;

import com.squareup.moshi.Json;

import proto.ProtoField;

public class ShortMessageInfo {
    @Json(name = "PrevTimestampMcs")
    @ProtoField(tag = 2)
    public long prevTimestamp;
    @Json(name = "SeqNo")
    @ProtoField(tag = 3)
    public long seqNo;
    @Json(name = "TimestampMcs")
    @ProtoField(tag = 1)
    public long timestamp;
    @Json(name = "Version")
    @ProtoField(tag = 4)
    public long version;
}

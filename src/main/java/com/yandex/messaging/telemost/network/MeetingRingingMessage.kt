/*
 * Wraps a MeetingInfoResponse under the JSON key MeetingInfo and protobuf tag 1.
 */
package com.yandex.messaging.telemost.network

import proto.ProtoField
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class MeetingRingingMessage(
    @ProtoField(tag = 1)
    @Json(name = "MeetingInfo")
    val meetingInfo: MeetingInfoResponse,
)

/*
 * Declares the incoming-call message whose single field holds the meeting info, readable from JSON
 * through a Moshi-generated adapter and tagged for proto decoding.
 */
package com.yandex.messaging.telemost.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import proto.ProtoField

@JsonClass(generateAdapter = true)
data class MeetingIncomingCallMessage(
    @Json(name = "MeetingInfo")
    @field:ProtoField(tag = 1)
    val meetingInfo: MeetingInfoFanoutResponse
    )

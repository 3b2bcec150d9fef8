/*
 * Carries a thread's sequence and timestamp state, mapped to JSON keys by a Moshi-generated
 * adapter and to protobuf tags 1 to 6.
 */
package com.yandex.messaging.internal.entities.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import proto.ProtoField as ProtoTag

/**
 * Only the first two keys are required; absent others default to zero or an empty array.
 */
@JsonClass(generateAdapter = true)
data class ThreadState(
    @field:Json(name = "LastSeqNo")
    @ProtoTag(tag = 1)
    val lastSeqNo: Long,
    @field:Json(name = "LastTsMcs")
    @ProtoTag(tag = 2)
    val lastTimestamp: Long,

    @field:Json(name = "LastSeenByMeSeqNo")
    @ProtoTag(tag = 3)
    val lastSeenSeqNo: Long = 0,

    @field:Json(name = "LastSeenByMeTsMcs")
    @ProtoTag(tag = 4)
    val lastSeenTimestamp: Long = 0,

    @field:Json(name = "MentionTsMcs")
    @ProtoTag(tag = 5)
    val mentions: Array<Long> = arrayOf(),

    @field:Json(name = "HistoryStartTsMcs")
    @ProtoTag(tag = 6)
    val historyStartTimestamp: Long = 0
)

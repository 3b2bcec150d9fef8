/*
 * Describes a meeting as received from the network, mapped to JSON field names through Moshi and
 * to protobuf tags. Because it holds an array, equals and hashCode are overridden so that two
 * responses with the same participant guids compare equal. The data class defaults would compare
 * that array by reference.
 */
package com.yandex.messaging.telemost.network

import proto.ProtoField
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class MeetingInfoResponse(
    @ProtoField(tag = 1)
    @Json(name = "meeting_id")
    val meetingId: String,
    @ProtoField(tag = 2)
    @Json(name = "chat_id")
    val chatId: String,
    @ProtoField(tag = 3)
    @Json(name = "create_timestamp")
    val creationTimestampMs: Long,
    @ProtoField(tag = 4)
    @Json(name = "participants_count")
    val participantsCount: Int,
    @ProtoField(tag = 5)
    @Json(name = "status")
    val status: Int,
    @ProtoField(tag = 6)
    @Json(name = "version")
    val version: Long,
    @ProtoField(tag = 7)
    @Json(name = "participant_guids")
    val participantGuids: Array<String>?
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MeetingInfoResponse

        if (meetingId != other.meetingId) return false
        if (chatId != other.chatId) return false
        if (creationTimestampMs != other.creationTimestampMs) return false
        if (participantsCount != other.participantsCount) return false
        if (status != other.status) return false
        if (version != other.version) return false
        // A null array equals only another null, and a non-null array must match the other element
        // by element in the same order.
        if (participantGuids != null) {
            if (other.participantGuids == null) return false
            if (!participantGuids.contentEquals(other.participantGuids)) return false
        } else if (other.participantGuids != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = meetingId.hashCode()
        result = 31 * result + chatId.hashCode()
        result = 31 * result + creationTimestampMs.hashCode()
        // Int fields are added directly, while Long fields and the strings go through hashCode.
        result = 31 * result + participantsCount
        result = 31 * result + status
        result = 31 * result + version.hashCode()
        // contentHashCode keeps hashing consistent with the content-based equals, and a null array
        // contributes 0.
        result = 31 * result + (participantGuids?.contentHashCode() ?: 0)
        return result
    }
}

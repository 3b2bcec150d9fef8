/*
 * Defines the poll_info socket call, whose reply holds a status, poll results, the caller's chosen
 * answer ids and per-answer vote lists. Request and Response carry both JSON names and proto tags,
 * so one model serves either wire format. The base class fixes the method name, the response class
 * and the status handling. createPayload hands the protocol version to createRequest, and
 * handleResponse routes a decoded reply to onSuccess or to the overridable handleError.
 */
package com.yandex.messaging.internal.net

import androidx.activity.i_2
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.messaging.internal.entities.message.MessageRef
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.entities.message.ReducedUserInfo
import com.yandex.messaging.internal.net.socket.SocketMethod
import com.yandex.messaging.sdk.MessengerConfiguration
import proto.ProtoField

internal abstract class PollInfoMethod : SocketMethod<PollInfoMethod.Response> {
    @JsonClass(generateAdapter = true)
    data class Request @JvmOverloads constructor(
        @field:Json(name = "ChatId")
        @ProtoField(tag = 2)
        @JvmField
        val chatId: String,
        @field:Json(name = "InviteHash")
        @ProtoField(tag = 3)
        @JvmField
        val inviteHash: String? = null,
        @field:Json(name = "Timestamp")
        @ProtoField(tag = 4)
        @JvmField
        val timestamp: Long,
        @field:Json(name = "ForwardMessageRef")
        @ProtoField(tag = 5)
        @JvmField
        val forwardMessageRef: MessageRef? = null,
        @field:Json(name = "ReturnResults")
        @ProtoField(tag = 8)
        @JvmField
        val returnResults: Boolean = true,
        @field:Json(name = "Limit")
        @ProtoField(tag = 9)
        @JvmField
        val limit: Int = 0,
        @field:Json(name = "AnswerFilter")
        @ProtoField(tag = 10)
        @JvmField
        val answerFilter: AnswerFilter? = null
    ) {
        @JsonClass(generateAdapter = true)
        data class AnswerFilter(
            @Json(name = "AnswerId")
            @ProtoField(tag = 1)
            val answerId: Int,
            @Json(name = "MaxTimestamp")
            @ProtoField(tag = 2)
            val maxTimestamp: Long
        )

        /**
         * Builds the request from a PollInfoRequestBuilder. inviteHash is always left null, and
         * forwardMessageRef is set only when both forwardChatId and forwardTimestamp are non-null,
         * so a chat id without a timestamp sends no reference.
         */
        constructor(builder: PollInfoRequestBuilder) : this(
            chatId = builder.chatId,
            inviteHash = null,
            timestamp = builder.timestamp,
            forwardMessageRef = builder.forwardChatId?.let { forwardChatId ->
                builder.forwardTimestamp?.let { forwardTimestamp ->
                    MessageRef().apply {
                        this.chatId = forwardChatId
                        this.timestamp = forwardTimestamp
                    }
                }
            },
            returnResults = builder.returnResults,
            limit = builder.limit,
            answerFilter = builder.answerId?.let {
                AnswerFilter(
                    answerId = it.toInt(),
                    maxTimestamp = builder.maxTimestamp
                )
            }
        )
    }

    @JsonClass(generateAdapter = true)
    class Response(
        @Json(name = "Status")
        @ProtoField(tag = 1)
        var status: Int,
        @Json(name = "Results")
        @ProtoField(tag = 3)
        var results: PlainMessage.PollResult,
        @Json(name = "MyChoices")
        @ProtoField(tag = 4)
        var myChoices: IntArray,
        @Json(name = "AnswerVotes")
        @ProtoField(tag = 5)
        var answerVotes: Array<AnswerVotes>
    ) {
        @JsonClass(generateAdapter = true)
        data class Vote(
            @Json(name = "Timestamp")
            @ProtoField(tag = 1)
            val timestamp: Long,
            @Json(name = "UserInfo")
            @ProtoField(tag = 2)
            val userInfo: ReducedUserInfo
        )

        @JsonClass(generateAdapter = true)
        class AnswerVotes(
            @Json(name = "AnswerId")
            @ProtoField(tag = 1)
            val answerId: Int,
            @Json(name = "TotalCount")
            @ProtoField(tag = 2)
            val totalCount: Int,
            @Json(name = "Votes")
            @ProtoField(tag = 3)
            val votes: Array<Vote>
        )

        /**
         * The no-argument form yields status 0 with empty results, choices and votes, and
         * handleResponse treats status 0 as success.
         */
        constructor() : this(
            status = 0,
            results = PlainMessage.PollResult(),
            myChoices = IntArray(0),
            answerVotes = emptyArray()
        )
    }

    final override val methodName: String
        get() = "poll_info"

    final override val responseClass: Class<Response>
        get() = Response::class.java

    /**
     * Both lifecycle hooks are empty and final, so subclasses cannot add start or reset behaviour.
     */
    final override fun onStart() {}

    final override fun onReset() {}

    /**
     * The configuration is ignored; only the protocol version reaches createRequest.
     */
    final override fun createPayload(configuration: MessengerConfiguration, protocolVersion: Int): Any? {
        return createRequest(protocolVersion)
    }

    /**
     * Status 0 means success: onSuccess runs and 0 is returned. Any other status first goes to
     * handleError, whose Boolean result is not consulted here, and is then passed to i_2.m for the
     * return value.
     */
    final override fun handleResponse(response: Response): Int {
        return if (response.status == 0) {
            onSuccess(response)
            0
        } else {
            handleError(response)
            i_2.m(response.status)
        }
    }

    abstract fun onSuccess(response: Response)

    /**
     * The default does nothing and reports false.
     */
    open fun handleError(errorResponse: Response): Boolean = false
}

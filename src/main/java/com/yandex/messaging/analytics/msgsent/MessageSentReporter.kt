package com.yandex.messaging.analytics.msgsent

import com.yandex.messaging.Analytics

/** Reports sent messages and how long each took to reach the server. */
class MessageSentReporter(val reporter: Analytics) {

    /** What ended the timing: the server's answer, or the message's copy coming back. */
    enum class Source { RESPONSE, MIRROR }

    fun report(measurement: SendMessageTimeProfiler.Measurement, chat: String, chatKind: String, source: Source) =
        reporter.reportEvent(
            "msg send time",
            mapOf("chat" to chat, "chat kind" to chatKind, "source" to source.name.lowercase(), "duration" to measurement.elapsed()),
        )

    fun reportSendTime(measurement: SendMessageTimeProfiler.Measurement, chatType: String?, isPrivate: Boolean, source: Source) =
        reporter.reportEvent(
            "msg send time",
            mapOf("chat type" to chatType, "private" to isPrivate, "source" to source.name.lowercase(), "duration" to measurement.elapsed()),
        )
}

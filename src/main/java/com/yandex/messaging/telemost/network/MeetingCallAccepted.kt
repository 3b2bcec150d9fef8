package com.yandex.messaging.telemost.network

import com.squareup.moshi.JsonClass

/** The server's word that a meeting call was accepted: an empty JSON object. */
@JsonClass(generateAdapter = true)
internal class MeetingCallAccepted

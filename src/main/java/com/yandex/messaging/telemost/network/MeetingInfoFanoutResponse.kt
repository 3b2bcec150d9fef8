package com.yandex.messaging.telemost.network

/** The meeting that an incoming meeting call is about; nothing reads its fields yet. */
class MeetingInfoFanoutResponse

package com.yandex.messaging

/** A push of the messenger server as the host received it: its data. */
class CloudMessage(val data: Map<String, String>)

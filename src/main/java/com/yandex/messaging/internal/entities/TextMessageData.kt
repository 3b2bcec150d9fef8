package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** A message of text. */
class TextMessageData(@Json(name = "text") override val text: String?) : MessageData()

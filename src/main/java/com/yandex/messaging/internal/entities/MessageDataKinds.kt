package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** A message carrying a file. */
open class MediaMessageData(@Json(name = "file_name") val fileName: String? = null) : MessageData()

/** A voice message. */
class VoiceMessageData : MediaMessageData()

/** A poll. */
class PollMessageData(@Json(name = "title") val title: String? = null) : MessageData()

/** A message with nothing to show. */
class EmptyMessageData : MessageData()

/** A message that moderation took out. */
class ModeratedOutMessageData : MessageData()

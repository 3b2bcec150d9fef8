package com.yandex.messaging.internal.entities

/** The message that a URL preview answer links to; nothing reads its fields yet. */
class UrlPreviewMessageDto

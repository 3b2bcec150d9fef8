package com.yandex.messaging.internal.entities

/** The chat that a URL preview answer links to; nothing reads its fields yet. */
class UrlPreviewChatDto

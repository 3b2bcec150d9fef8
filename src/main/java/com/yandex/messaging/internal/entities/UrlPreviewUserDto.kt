package com.yandex.messaging.internal.entities

/** The user that a URL preview answer links to; nothing reads its fields yet. */
class UrlPreviewUserDto

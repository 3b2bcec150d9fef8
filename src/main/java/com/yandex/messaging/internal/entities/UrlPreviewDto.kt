package com.yandex.messaging.internal.entities

/** The page preview part of a URL preview answer; nothing reads its fields yet. */
class UrlPreviewDto

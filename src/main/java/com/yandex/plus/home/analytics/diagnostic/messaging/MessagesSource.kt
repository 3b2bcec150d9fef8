package com.yandex.plus.home.analytics.diagnostic.messaging

/** The web views that exchange messages with the SDK. */
enum class MessagesSource { HOME, STORIES, SMART }

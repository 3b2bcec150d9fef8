package com.yandex.messaging.navigation

/** Takes the screens that a return intent brings back to the activity's [navigator]. */
class ReturnIntentConsumer(val navigator: TaskExecutor)

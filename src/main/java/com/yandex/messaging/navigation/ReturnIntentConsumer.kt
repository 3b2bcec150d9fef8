package com.yandex.messaging.navigation

import com.yandex.messaging.navigation.TaskExecutor

/** Takes the screens that a return intent brings back to the activity's [navigator]. */
class ReturnIntentConsumer(val navigator: TaskExecutor)

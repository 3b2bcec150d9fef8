package com.yandex.messaging.navigation

import ih0.TaskExecutor

/** Takes the screens that a return intent brings back to the activity's [navigator]. */
class ReturnIntentConsumer(val navigator: TaskExecutor)

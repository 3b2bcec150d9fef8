package com.yandex.messaging.navigation

import com.yandex.messaging.action.MessagingAction
import com.yandex.messaging.metrica.MetricaEvent

/** An action for the router to route. */
class RouteAction(val source: MetricaEvent.Source, val action: MessagingAction)

package com.yandex.messaging.navigation

import com.yandex.messaging.action.MessagingAction
import com.yandex.messaging.metrica.MetricaEvent

/** Where a navigation that waits for the sign-in goes once it is done. */
class NavigationTarget(val source: MetricaEvent.Source, val action: MessagingAction)

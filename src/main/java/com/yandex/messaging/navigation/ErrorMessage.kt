package com.yandex.messaging.navigation

import com.yandex.messaging.metrica.MetricaEvent

/** The error that the router tells the user of: a start of the messenger that it cannot follow. */
class ErrorMessage(val source: MetricaEvent.Source)

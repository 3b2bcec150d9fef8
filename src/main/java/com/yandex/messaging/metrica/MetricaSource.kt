package com.yandex.messaging.metrica

import kotlinx.parcelize.Parcelize

/** The screens that open others, as the opened ones report where they came from. */
object MetricaSource {
    @Parcelize
    data object Settings : MetricaEvent()
}

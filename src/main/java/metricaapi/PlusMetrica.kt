package metricaapi

import metrica.MetricaIdsProvider

/** The SDK's metrics: the metrics library's ids of this app and device. */
interface PlusMetrica : MetricaIdsProvider

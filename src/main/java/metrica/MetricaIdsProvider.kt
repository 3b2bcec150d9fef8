package metrica

/** The host's metrics identifiers, as the SDK's root is handed them. */
interface MetricaIdsProvider : PlusSdkConfig

package metrica

/** The host's metrics identifiers that the SDK shows and reports. */
interface PlusSdkConfig {
    fun getAppName(): String?

    fun getAppInstanceId(): String?

    fun getDeviceId(): String?
}

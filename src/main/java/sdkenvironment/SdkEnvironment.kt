package sdkenvironment

/**
 * The backend the SDK talks to. The system property "bank.sdk.url" points every environment at
 * another server, e.g. the one on this machine.
 */
enum class SdkEnvironment(private val defaultBaseUrl: String) {
    BlackBox("https://npe.acmefin.example/"),
    Production("https://acmefin.example/");

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: defaultBaseUrl

    companion object {
        const val BASE_URL_PROPERTY = "bank.sdk.url"
    }
}

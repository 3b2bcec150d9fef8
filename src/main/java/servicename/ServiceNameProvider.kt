package servicename

/** Names the service that the messenger runs in, for the server's and the reports' sake. */
interface ServiceNameProvider {
    fun getServiceName(): String
}

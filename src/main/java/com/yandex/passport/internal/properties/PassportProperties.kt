package com.yandex.passport.internal.properties

import com.yandex.passport.api.PassportCredentials
import com.yandex.passport.api.PassportEnvironment
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.credentials.Credentials

/** What the application configures the SDK with: its client credentials for each environment. */
class PassportProperties(val credentialsMap: Map<Environment, Credentials>) {

    fun getClientCredentials(environment: Environment): Credentials? = credentialsMap[environment]

    /** What the application calls itself to the web pages; its builder takes none, so the pages are told none. */
    val origin: String? get() = null

    class Builder {
        private val credentials = LinkedHashMap<Environment, Credentials>()

        fun addCredentials(environment: PassportEnvironment, credentials: PassportCredentials) = apply {
            this.credentials[Environment.from(environment)] =
                credentials as? Credentials ?: Credentials(credentials.encryptedId, credentials.encryptedSecret)
        }

        internal fun credentials(): Map<Environment, Credentials> = credentials.toMap()
    }

    companion object {
        fun from(builder: Builder): PassportProperties {
            val credentials = builder.credentials()
            require(credentials.isNotEmpty()) { "You must add credentials for at least one environment" }
            return PassportProperties(credentials)
        }
    }
}

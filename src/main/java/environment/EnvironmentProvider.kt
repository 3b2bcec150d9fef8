package environment

import com.yandex.plus.core.config.Environment

/** The backend environment (production or testing) the plus SDKs work against. */
interface EnvironmentProvider {
    val environment: Environment
}

package account

import com.yandex.messaging.auth.AuthEnvironment

/** A signed-in account of the host: its environment and its user id there. */
data class Uid(val environment: AuthEnvironment, val uid: Long)

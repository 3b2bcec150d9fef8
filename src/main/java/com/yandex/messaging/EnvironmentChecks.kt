package com.yandex.messaging

/** Whether the messenger runs in the team environment, where feedback and support go to the organization's pages. */
object EnvironmentChecks {
    @JvmStatic
    fun check(environment: MessengerEnvironment): Boolean = environment.isTeam
}

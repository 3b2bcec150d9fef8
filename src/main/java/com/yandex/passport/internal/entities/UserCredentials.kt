/*
 * Holds an environment, login and password. from() copies any PassportUserCredentials with its
 * environment converted, and toString prints *** in place of the password.
 */
package com.yandex.passport.internal.entities

import com.yandex.passport.api.PassportUserCredentials
import com.yandex.passport.internal.Environment

data class UserCredentials(
    override val environment: Environment,
    override val login: String,
    override val password: String,
) : PassportUserCredentials {
    override fun toString() = "UserCredentials(environment=$environment, login=$login, password=***)"

    companion object {
        fun from(credentials: PassportUserCredentials) =
            UserCredentials(Environment.from(credentials.environment), credentials.login, credentials.password)
    }
}

/*
 * Pairs each public environment constant with an internal Environment.
 */
package com.yandex.passport.api

import com.yandex.passport.internal.Environment

enum class KPassportEnvironment(val passportEnvironment: PassportEnvironment) {
    PRODUCTION(Environment.PRODUCTION),
    TEAM_PRODUCTION(Environment.TEAM_PRODUCTION),
    TESTING(Environment.TESTING),
    TEAM_TESTING(Environment.TEAM_TESTING),
    RC(Environment.RC);

    companion object {
        /**
         * Matches by integer code. first throws NoSuchElementException when no entry has the given
         * environment's code.
         */
        fun from(environment: PassportEnvironment): KPassportEnvironment =
            values().first { it.passportEnvironment.integer == environment.integer }
    }
}

/*
 * Both factory methods end in an internal Uid, converting the environment through
 * Environment.from.
 */
package com.yandex.passport.api

import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.Uid

/** An account's id within its environment. */
interface PassportUid {
    val environment: PassportEnvironment
    val value: Long

    object Factory {
        fun from(environment: PassportEnvironment, value: Long): PassportUid =
            Uid(Environment.from(environment), value)

        /**
         * Forwards using the enum entry's paired PassportEnvironment.
         */
        fun from(environment: KPassportEnvironment, value: Long): PassportUid =
            from(environment.passportEnvironment, value)
    }
}

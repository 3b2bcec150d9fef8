/*
 * The Builder's KPassportEnvironment overload forwards to the PassportEnvironment one, so
 * implementations supply only the latter.
 */
package com.yandex.passport.api

/** Which accounts a screen or a call may choose from. */
interface PassportFilter {
    val primaryEnvironment: PassportEnvironment
    /**
     * May be null, unlike the primary environment.
     */
    val secondaryEnvironment: PassportEnvironment?
    val includeAccountTypes: Set<PassportAccountType>

    interface Builder {
        fun setPrimaryEnvironment(environment: PassportEnvironment): Builder
        fun setPrimaryEnvironment(environment: KPassportEnvironment): Builder =
            setPrimaryEnvironment(environment.passportEnvironment)
        fun setSecondaryEnvironment(environment: PassportEnvironment?): Builder
        fun includeAccountTypes(vararg types: PassportAccountType): Builder
        fun build(): PassportFilter
    }
}

/*
 * Five fixed backends, each known by an integer code stored with accounts. Equality and hashing go
 * by that code alone, and `from` turns a stored code, or any `PassportEnvironment`, back into one
 * of these five shared instances.
 */
package com.yandex.passport.internal

import com.yandex.passport.api.PassportEnvironment

/** The SDK's backends; [integer] is the code stored with accounts. */
class Environment private constructor(override val integer: Int, private val name: String) : PassportEnvironment {

    /**
     * The identity checks hold because the constructor is private, so only the five companion
     * instances exist.
     */
    val isTeam: Boolean get() = this === TEAM_PRODUCTION || this === TEAM_TESTING

    override fun equals(other: Any?) = other is Environment && other.integer == integer
    override fun hashCode() = integer
    override fun toString() = name

    companion object {
        @JvmField val PRODUCTION = Environment(1, "PRODUCTION")
        @JvmField val TEAM_PRODUCTION = Environment(2, "TEAM_PRODUCTION")
        @JvmField val TESTING = Environment(3, "TESTING")
        @JvmField val TEAM_TESTING = Environment(4, "TEAM_TESTING")
        @JvmField val RC = Environment(5, "RC")

        private val all = listOf(PRODUCTION, TEAM_PRODUCTION, TESTING, TEAM_TESTING, RC)

        /**
         * A code outside 1 to 5 throws rather than falling back to a default.
         */
        fun from(integer: Int): Environment =
            all.firstOrNull { it.integer == integer } ?: throw IllegalArgumentException("Unknown environment $integer")

        fun from(environment: PassportEnvironment): Environment = environment as? Environment ?: from(environment.integer)
    }
}

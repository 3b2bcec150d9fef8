package com.yandex.passport.internal.flags

/** A switch of the SDK with the value it has when nothing sets it. */
class BooleanFlag(val key: String, val defaultValue: Boolean)

/** The SDK's switches. */
object Flags {
    val LOGOUT_ALL_V2 = BooleanFlag("logout_all_v2", true)
    val DELETE_ACCOUNT = BooleanFlag("delete_account", false)
    val ROUNDABOUT_BADGES = BooleanFlag("roundabout_badges", false)
    val ROUNDABOUT_EXECUTOR_DISABLED = BooleanFlag("roundabout_executor_disabled", false)
}

/** The values of the switches; no experiment sets them here, so each has its default. */
class FlagRepository {
    operator fun get(flag: BooleanFlag): Boolean = flag.defaultValue
}

/** A feature that a switch turns on. */
class Feature(private val repository: FlagRepository, private val flag: BooleanFlag) {
    fun isEnabled() = repository[flag]
}

/** The features the screens ask about. */
class Features(repository: FlagRepository) {
    val logoutAllV2 = Feature(repository, Flags.LOGOUT_ALL_V2)
    val deleteAccount = Feature(repository, Flags.DELETE_ACCOUNT)
}

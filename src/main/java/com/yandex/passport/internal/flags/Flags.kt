package com.yandex.passport.internal.flags

/** A switch of the SDK with the value it has when nothing sets it. */
class BooleanFlag(val key: String, val defaultValue: Boolean)

/** A setting of the SDK that takes one of an enum's values; [defaultValue] when nothing sets it. */
class EnumFlag<T : Enum<T>>(val key: String, val defaultValue: T)

/** How the password screen offers to go on in a browser instead. */
enum class NativeToBrowserExperimentType { OFF, AS_CHECKBOX }

/** The SDK's switches. */
object Flags {
    val LOGOUT_ALL_V2 = BooleanFlag("logout_all_v2", true)
    val DELETE_ACCOUNT = BooleanFlag("delete_account", false)
    val ROUNDABOUT_BADGES = BooleanFlag("roundabout_badges", false)
    val ROUNDABOUT_EXECUTOR_DISABLED = BooleanFlag("roundabout_executor_disabled", false)
    /** A login with no account may register a lite one at once (the backend says which data it wants for it); no experiment turns it on here. */
    val LITE_REGISTRATION = BooleanFlag("lite_registration", false)
    /** A phone with no account may register one by the phone and names (the terms screen after the names). */
    val NEO_PHONISH_REGISTRATION = BooleanFlag("neo_phonish_registration", true)
    val MEGA_USER_INFO = BooleanFlag("mega_user_info", false)
    val NATIVE_TO_BROWSER_EXPERIMENT = EnumFlag("native_to_browser_experiment", NativeToBrowserExperimentType.OFF)
}

/** The values of the switches; no experiment sets them here, so each has its default. */
class FlagRepository {
    operator fun get(flag: BooleanFlag): Boolean = flag.defaultValue

    operator fun <T : Enum<T>> get(flag: EnumFlag<T>): T = flag.defaultValue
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

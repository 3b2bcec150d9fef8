package savingscommon

/** The savings screens' settings. */
internal fun interface RemoteConfig {
    /** The longest account name, in characters. */
    fun maxNameLength(): Int
}

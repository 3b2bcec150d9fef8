package config

/** The savings goal's limits. */
internal interface RemoteConfig {
    /** The largest goal, in rubles. */
    fun getGoalsMaxAmount(): Int

    /** How many years ahead a goal's date may be. */
    fun getGoalsMaxYears(): Int
}

package dependencies

/** The savings dashboard's settings: when its balance is animated. */
internal interface RemoteConfig {
    /** The least balance that is animated. */
    val depositBalanceGoalKey: Long
    val canAnimateBalanceKey: Boolean
    val canStartBalanceAnimationKey: Boolean
}

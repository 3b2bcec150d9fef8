package features

import experiments.ExperimentConfig

/** Whether a chat's organization groups and departments open from its participants list. */
object CallPermissionUtils {
    fun isEnabled(config: ExperimentConfig): Boolean = config.isEnabled("business_participants")

    /** Whether a new channel's form goes on to choosing its first subscribers; otherwise the channel opens at once. */
    fun isAddSubscribersEnabled(config: ExperimentConfig): Boolean = config.isEnabled("add_subscribers")
}

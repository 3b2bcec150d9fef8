package features

import experiments.ExperimentConfig

/** Whether a chat's organization groups and departments open from its participants list. */
object CallPermissionUtils {
    fun isEnabled(config: ExperimentConfig): Boolean = config.isEnabled("business_participants")
}

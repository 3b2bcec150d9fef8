package featureflags

import experiments.ExperimentConfig
import utils.CallPermissionUtils

/** Whether a limited passport account may use the messenger as a full one. */
val ExperimentConfig.isAllowed: Boolean
    get() = CallPermissionUtils.isLimitedPassportAllowed(this)

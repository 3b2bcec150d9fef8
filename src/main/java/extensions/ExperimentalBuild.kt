package extensions

import experiments.ExperimentConfig

/** Whether this is an experimental build, which shows placeholders where nothing is found: where the experiment is on. */
val ExperimentConfig.isExperimentalBuild: Boolean get() = isEnabled("experimental_build")

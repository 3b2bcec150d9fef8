package threads

import experiments.ExperimentConfig

/** Whether chats have threads: where the experiment is on. */
class ThreadsFeatureConfig(experimentConfig: ExperimentConfig) {
    val isEnabled: Boolean = experimentConfig.isEnabled("threads")

    fun isEnabled(chatInfo: com.yandex.messaging.internal.ChatInfo): Boolean = isEnabled
}

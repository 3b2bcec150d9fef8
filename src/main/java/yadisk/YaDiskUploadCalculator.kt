package yadisk

import experiments.ExperimentConfig

/**
 * Tells whether a chat's files go to the user's disk service rather than the chat's storage: only
 * where the experiment is on and the disk can be reached.
 */
class YaDiskUploadCalculator(val chat: Chat, val experimentConfig: ExperimentConfig, val diskState: DiskState) {
    val policy = Policy()

    /** The chat whose files are uploaded. */
    class Chat(val chatId: String, val kind: String, val role: Int, val needsActivation: Boolean, val organization: Long?)

    /** Whether the user's disk can be reached. */
    class DiskState(val isUnavailable: Boolean)

    class Policy {
        fun shouldUploadToYaDisk(
            chatId: String, kind: String, role: Int, needsActivation: Boolean, organization: Long?,
            enabled: Boolean, diskAvailable: Boolean,
        ): Boolean = enabled && diskAvailable && !needsActivation
    }
}

package com.yandex.messaging

import experiments.ExperimentConfig

/** Whether the server turned on uploading chats' files to the user's disk service. */
fun isYaDiskUploadEnabled(experimentConfig: ExperimentConfig): Boolean = experimentConfig.isEnabled("yadisk_upload")

package com.yandex.messaging.experiments

/** The experiments that the SDK knows by name. */
enum class ExperimentName {
    TestExperiment,
    TestChatList,
    TestTimeline,
    AbTestExperiment,
    AbTestDataExperiment,
}

/*
 * Builds the list of allowed experiments from the messenger configuration, always including the
 * built-in test experiments.
 */
package com.yandex.messaging.experiments

import com.yandex.messaging.sdk.MessengerConfiguration
import java.util.TreeSet
import javax.inject.Inject

class ExperimentsWhiteList @Inject constructor(
    messagingConfiguration: MessengerConfiguration
) {
    /**
     * Null when the configuration has no whitelist; the TreeSet sorts the names and drops
     * duplicates.
     */
    private val whiteList = messagingConfiguration.experiments.whiteList?.let { experiments ->
        TreeSet<ExperimentName>().apply {
            experiments.toCollection(this)
        }
    }
    /**
     * Computed once, on first access. With a configured set, the defaults are merged into it, so
     * configured [TestChatList] still gives five sorted entries; without one, the defaults are
     * returned in the order listed.
     */
    private val whiteListLazy = lazy {
        if (whiteList != null) {
            whiteList.addAll(defaultWhiteList)
            return@lazy whiteList.toList()
        } else {
            return@lazy defaultWhiteList
        }
    }

    companion object {
        // test experiments
        private val defaultWhiteList = listOf(
            ExperimentName.TestExperiment,
            ExperimentName.TestChatList,
            ExperimentName.TestTimeline,
            ExperimentName.AbTestExperiment,
            ExperimentName.AbTestDataExperiment
        )
    }
}

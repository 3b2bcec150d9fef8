package com.yandex.plus.home.common.utils

import android.app.Activity
import java.lang.ref.Reference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Emits the referenced activity, or null once it has been collected.
internal class LastOpenedActivityFlow(
    private val upstream: Flow<Reference<Activity>>
) : Flow<Activity?> {
    override suspend fun collect(collector: FlowCollector<Activity?>) {
        upstream.collect {
            // get() returns null once the referent is cleared, so collectors must handle null
            // emissions.
            val activity = it.get()
            collector.emit(activity)
        }
    }
}

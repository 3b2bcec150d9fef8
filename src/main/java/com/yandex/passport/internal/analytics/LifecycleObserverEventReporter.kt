/*
 * Ties an analytics extension to a lifecycle by adding it to the sink on create and removing it on
 * destroy. The extension copies analyticsMap and then the frozen experiments into the map it
 * receives, so experiment keys overwrite equal keys.
 */
package com.yandex.passport.internal.analytics

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.yandex.passport.internal.flags.experiments.FrozenExperiments

/**
 * Use for views or other objects that have a lifecycle attached to them.
 */
internal class LifecycleObserverEventReporter(
    private val analyticsTrackerWrapper: AnalyticsSink,
    private val analyticsMap: Map<String, String>,
    private val frozenExperiments: FrozenExperiments,
) : LifecycleObserver {

    /**
     * Held in a field so that onDestroy removes the exact object that onCreate added, because a
     * fresh lambda would not match in remove.
     */
    private val analyticsTrackerExtension: (MutableMap<String, String>) -> Unit = {
        it.putAll(analyticsMap)
        it.putAll(frozenExperiments.experiments)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        analyticsTrackerWrapper.addExtension(analyticsTrackerExtension)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        analyticsTrackerWrapper.extensions.remove(analyticsTrackerExtension)
    }
}

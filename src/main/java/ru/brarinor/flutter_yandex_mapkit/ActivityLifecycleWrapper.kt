/*
 * Relays the host activity's start and stop lifecycle events to a set of registered listeners.
 * Attaching to an activity registers this object as an observer on that activity's Lifecycle.
 * Detaching, including for configuration changes, removes the observer and clears the reference,
 * and reattaching observes the new lifecycle.
 */
package ru.brarinor.flutter_yandex_mapkit

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import listeners.LifecycleListener

internal class ActivityLifecycleWrapper : ActivityAware, LifecycleObserver {
    private var lifecycle: Lifecycle? = null
    /**
     * Because this is a set, a listener added twice is still notified once per event.
     */
    private val listeners = mutableSetOf<LifecycleListener>()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    @Suppress("unused")
    private fun onStart() {
        listeners.forEach { it.onStart() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Suppress("unused")
    private fun onStop() {
        listeners.forEach { it.onStop() }
    }

    fun addListener(listener: LifecycleListener) {
        listeners.add(listener)
        // A listener added after ON_START would miss that event, so it is started at once
        // whenever the lifecycle is at least STARTED.
        if (lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true) {
            listener.onStart()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        lifecycle = binding.lifecycle
        lifecycle?.addObserver(this)
    }

    override fun onDetachedFromActivity() {
        lifecycle?.removeObserver(this)
        lifecycle = null
    }

    /**
     * A configuration-change detach is treated as a full detach, so listeners receive no events
     * until the reattach observes the new activity's lifecycle.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)
}

package com.yandex.plus.home.api.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.CopyOnWriteArrayList
import lifecycle.ActivityLifecycleObserver

/**
 * The lifecycle of the host activity that shows the SDK's views, told to the SDK's observers. An
 * observer is attached when the activity is created and detached before it is destroyed.
 */
class ActivityLifecycle(owner: LifecycleOwner) {

    private val observers = CopyOnWriteArrayList<ActivityLifecycleObserver>()

    init {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            observers.forEach { observer ->
                when (event) {
                    Lifecycle.Event.ON_CREATE -> observer.run { onAttach(); onCreate() }
                    Lifecycle.Event.ON_START -> observer.onStart()
                    Lifecycle.Event.ON_RESUME -> observer.onResume()
                    Lifecycle.Event.ON_PAUSE -> observer.onPause()
                    Lifecycle.Event.ON_STOP -> observer.onStop()
                    Lifecycle.Event.ON_DESTROY -> observer.run { onDetach(); onDestroy() }
                    Lifecycle.Event.ON_ANY -> Unit
                }
            }
        })
    }

    fun addObserver(observer: ActivityLifecycleObserver) {
        observers += observer
    }

    fun removeObserver(observer: ActivityLifecycleObserver) {
        observers -= observer
    }
}

package com.yandex.plus.home.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The activity the user last opened, held weakly so that it can still be destroyed. */
internal object LastOpenActivityProvider {
    private val state = MutableStateFlow<Reference<Activity>>(WeakReference(null))

    val lastOpened: Flow<Reference<Activity>> get() = state

    val lastOpenedActivity: Flow<Activity?> get() = LastOpenedActivityFlow(state)

    fun onOpened(activity: Activity) {
        state.value = WeakReference(activity)
    }
}

/** Tells [LastOpenActivityProvider] about every activity that is created or comes to the front. */
internal class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = LastOpenActivityProvider.onOpened(activity)
    override fun onActivityResumed(activity: Activity) = LastOpenActivityProvider.onOpened(activity)
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}

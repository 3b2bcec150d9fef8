/*
 * Hands out the activity's dependency-injection component, built per profile and kept in a shared
 * deferred holder. ComponentFlow collects profiles, builds an ActivityComponentImpl from each
 * profile's builder, stores it in the dispatcher, then emits it downstream. currentComponent reads
 * that holder without suspending. forEachComponent feeds a single awaited profile through the same
 * path.
 */
package com.yandex.messaging.activity

import com.yandex.messaging.profile.Profile
import di.ActivityComponentBuilderImpl
import di.ActivityComponentImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking

class MessengerActivityComponentDispatcher(
    private val activity: MessengerActivity
) {
    /**
     * Pending until ComponentFlow builds its first component. After that it always holds an
     * already-completed deferred with the latest component.
     */
    var componentHolder = CompletableDeferred<ActivityComponent>()
        private set

    /**
     * Returns null while no component has been built yet, instead of blocking.
     */
    fun currentComponent(): ActivityComponent? = componentHolder
        .takeIf { it.isCompleted }
        ?.let {
            // The deferred is known to be completed here, so await returns at once and runBlocking
            // does not wait.
            runBlocking { it.await() }
        }

    fun componentFlow(profileFlow: Flow<Profile>): Flow<ActivityComponent> {
        return ComponentFlow(profileFlow, activity, this)
    }

    /** Runs [action] with the activity's component of each profile that the SDK shows. */
    suspend fun forEachComponent(action: suspend (ActivityComponent) -> Unit) =
        componentFlow(flow { emit(activity.dependencies.profileHolder().awaitProfile()) }).collect { action(it) }

    private class ComponentFlow(
        private val upstream: Flow<Profile>,
        private val activity: MessengerActivity,
        private val dispatcher: MessengerActivityComponentDispatcher
    ) : Flow<ActivityComponent> {
        override suspend fun collect(collector: FlowCollector<ActivityComponent>) {
            upstream.collect { profile ->
                val builder = profile.activityComponentBuilder() as ActivityComponentBuilderImpl
                builder.activity = activity
                val component = ActivityComponentImpl(builder.rootComponent, builder.profileComponent, activity)
                // The first component completes the pending deferred; later ones replace it.
                if (dispatcher.componentHolder.isActive) {
                    dispatcher.componentHolder.complete(component)
                } else {
                    // A completed deferred cannot be completed again, so a fresh one is swapped
                    // in. Callers holding the old reference keep the older component.
                    dispatcher.componentHolder = CompletableDeferred(component)
                }
                collector.emit(component)
            }
        }
    }
}

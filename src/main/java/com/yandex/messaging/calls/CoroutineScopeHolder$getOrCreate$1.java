/*
 * Lifecycle observer bound to one LifecycleScopeOwner; on each lifecycle event it checks whether
 * the owner's lifecycle has reached DESTROYED, and if so unregisters itself, passes any held scope
 * to e.c and clears the holder's scope field.
 */
package com.yandex.messaging.calls;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import i41.y_2;

import kotlinx.coroutines.e;

import scopeholder.LifecycleScopeOwner;

public final class CoroutineScopeHolder$getOrCreate$1 implements LifecycleEventObserver {
    public final LifecycleScopeOwner $holder;

    public CoroutineScopeHolder$getOrCreate$1(LifecycleScopeOwner lifecycleScopeOwner) {
        this.$holder = lifecycleScopeOwner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Once the owner is destroyed, stop observing and cancel the held scope
        if (this.$holder.owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.DESTROYED) <= 0) {
            this.$holder.owner.getLifecycle().removeObserver(this);
            y_2 coroutineScope = this.$holder.scope;
            if (coroutineScope != null) {
                e.c(coroutineScope, null);
            }
            // Clearing the field drops the holder's reference to the scope; the null check above
            // covers a scope that was never set or was already cleared.
            this.$holder.scope = null;
        }
    }
}

/*
 * Hands out one coroutine scope tied to a lifecycle owner, creating it on first request and
 * caching it. The first call must come while the owner is at least CREATED; it builds a scope on
 * the main dispatcher, stores it, and registers a lifecycle observer. When the lifecycle reaches
 * DESTROYED, that observer removes itself, cancels the scope and clears the cache. After
 * destruction the state stays below CREATED, so later calls throw instead of making a new scope.
 */
package com.yandex.bricks;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.JobSupport;

public final class BrickScopeHolder {
    public static final class BrickCoroutineScope implements CoroutineScope {

        public final CoroutineContext coroutineContext;

        public BrickCoroutineScope() {
            // A job with no parent, so cancelling this scope affects only coroutines launched in
            // it, not any outer job.
            Job job = JobKt.Job(null);
            MainCoroutineDispatcher dispatcherMain = Dispatchers.getMain();
            // Combining the job with the main dispatcher makes every coroutine launched here run
            // on the main thread as a child of that job.
            this.coroutineContext = CoroutineContext.Element.DefaultImpls.plus((JobSupport) job, dispatcherMain);
        }

        @Override // kotlinx.coroutines.CoroutineScope
        public final CoroutineContext getCoroutineContext() {
            return this.coroutineContext;
        }
    }

    public final LifecycleOwner lifecycleOwner;
    /**
     * Null before the first getBrickScope call and again once the destroyed state has been
     * observed.
     */
    public CoroutineScope brickScope;

    public BrickScopeHolder(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public final CoroutineScope getBrickScope() {
        CoroutineScope coroutineScope = this.brickScope;
        if (coroutineScope != null) {
            return coroutineScope;
        }
        // INITIALIZED and DESTROYED both rank below CREATED, so access before creation or after
        // destruction throws.
        if (!this.lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            throw new IllegalStateException("Trying to access brickScope in detached state".toString());
        }
        BrickCoroutineScope brickCoroutineScope = new BrickCoroutineScope();
        this.brickScope = brickCoroutineScope;
        // Cancels the scope and forgets it once the owner reaches the destroyed state.
        this.lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override // androidx.lifecycle.LifecycleEventObserver
            public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                CoroutineScope coroutineScope2;
                // DESTROYED is the lowest state, so this is true only once the owner is destroyed;
                // other events leave the scope running.
                if (BrickScopeHolder.this.lifecycleOwner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.DESTROYED) <= 0) {
                    BrickScopeHolder.this.lifecycleOwner.getLifecycle().removeObserver(this);
                    coroutineScope2 = BrickScopeHolder.this.brickScope;
                    if (coroutineScope2 != null) {
                        CoroutineScopeKt.cancel(coroutineScope2, null);
                    }
                    BrickScopeHolder.this.brickScope = null;
                }
            }
        });
        return brickCoroutineScope;
    }
}

/*
 * Keeps an MVI state in a StateFlow, pushes each collected state to a Renderer, and updates that
 * state by running actions through the reducer. MappedFlow relays upstream wishes through
 * MappedCollector, which maps each wish against the state current at the moment it arrives. The
 * WireWith classes forward values into a shared flow.
 */
package com.dorvivex.darkside.mvi

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import mvi.Actor
import mvi.Middleware
import mvi.Reducer
import mvi.Renderer
import mvi.WishMapper

class Store<W, A, S>(
    @JvmField val reducer: Reducer<S, A>,
    @JvmField val actors: Actor<A, S>,
    @JvmField val middlewares: Middleware<A>,
    @JvmField val wishMapper: WishMapper<W, S, A>,
    initialState: S,
) {
    @JvmField
    val state: MutableStateFlow<S> = MutableStateFlow(initialState)

    /**
     * Emitters suspend only once five undelivered values are queued for slow subscribers; with no
     * replay, values emitted while nobody subscribes are dropped.
     */
    @JvmField
    val effects = MutableSharedFlow<Unit>(extraBufferCapacity = 5)

    /**
     * Suspends until cancelled, because collecting a StateFlow never completes.
     */
    suspend fun bindRenderer(renderer: Renderer<S>): Nothing {
        state.collect(RenderCollector(renderer))
    }

    private class RenderCollector<S>(
        private val renderer: Renderer<S>
    ) : FlowCollector<S> {
        override suspend fun emit(value: S) = renderer.render(value)
    }

    private class MappedFlow(
        private val upstream: Flow<Any?>,
        private val store: Store<Any?, Any?, Any?>
    ) : Flow<Any?> {
        override suspend fun collect(collector: FlowCollector<Any?>) {
            upstream.collect(MappedCollector<Any?>(collector, store))
        }
    }

    // Maps each incoming wish to an action using the store's current state.
    private class MappedCollector<T>(
        private val collector: FlowCollector<Any?>,
        private val store: Store<Any?, Any?, Any?>
    ) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            val wish = store.wishMapper.map(value, store.state.value)
            return collector.emit(wish)
        }
    }

    private fun reduceAndUpdate(action: A) {
        val oldState = state.value
        val newState = reducer.reduce(state.value, action)
        // Writes only when the reducer returned a state unequal to the old one.
        if (oldState != newState) {
            state.value = newState
        }
    }

    private class WireWith3(
        private val receiver: MutableSharedFlow<Any?>
    ) : suspend (Any?) -> Unit {
        /**
         * Suspends while the receiver's buffer is full.
         */
        override suspend fun invoke(p1: Any?) = receiver.emit(p1)
    }

    private class WireWith5(
        private val receiver: MutableSharedFlow<Any?>
    ) : suspend (Any?) -> Unit {
        override suspend fun invoke(p1: Any?) = receiver.emit(p1)
    }
}

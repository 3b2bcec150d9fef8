/*
 * Forwards the lifecycle events of one observed owner to open hook methods that subclasses
 * override, and runs its coroutines in viewModelScope. observeLifecycle registers this object as
 * an observer, and onCleared removes it. onStateChanged is final, so events reach subclasses only
 * through the hooks, and ON_ANY is ignored.
 */
package ru.elranor.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import java.lang.ref.WeakReference

abstract class BaseViewModel : ViewModel(), LifecycleEventObserver, CoroutineScope {

    /**
     * Coroutines launched on this scope use viewModelScope's context, so they are cancelled when
     * the ViewModel is cleared.
     */
    override val coroutineContext get() = viewModelScope.coroutineContext

    /**
     * Held weakly so the view model does not keep the owner alive after the owner is gone.
     */
    private var ownerRef = WeakReference<LifecycleOwner>(null)

    public override fun onCleared() {
        ownerRef.get()?.lifecycle?.removeObserver(this)
        ownerRef.clear()
    }

    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        // Detaching from the previous owner first means events come from only one owner, and
        // passing the same owner twice does not register it twice.
        ownerRef.get()?.lifecycle?.removeObserver(this)
        ownerRef = WeakReference(lifecycleOwner)
        lifecycleOwner.lifecycle.addObserver(this)
    }

    open fun onCreated() {}
    open fun onStarted() {}
    open fun onResumed() {}
    open fun onPaused() {}
    open fun onStopped() {}
    open fun onDestroyed() {}

    final override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                onCreated()
            }
            Lifecycle.Event.ON_START -> {
                onStarted()
            }
            Lifecycle.Event.ON_RESUME -> {
                onResumed()
            }
            Lifecycle.Event.ON_PAUSE -> {
                onPaused()
            }
            Lifecycle.Event.ON_STOP -> {
                onStopped()
            }
            Lifecycle.Event.ON_DESTROY -> {
                onDestroyed()
            }
            else -> {}
        }
    }
}

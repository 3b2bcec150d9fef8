package ru.elranor.android.sdk.navigator.view.views

import savedstate.SavedState
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import ru.elranor.viewmodel.BaseViewModel
import screens.ViewState

/**
 * The base of the SDK's screen views: a frame that is its own lifecycle owner. Attached to a window
 * it is resumed, and its view model (getViewModel) follows that lifecycle; detached it is
 * destroyed, and a later attach starts a new lifecycle.
 */
open class BaseEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private var registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = registry

    /** The screen's arguments, kept with its state when the screen is saved and rebuilt. */
    var arguments: Bundle? = null

    /** What the screen keeps while it stays in its navigation stack (see bindState). */
    val viewState: ViewState = ViewState()

    /**
     * The screen hook: called on each attach, once the view can reach its router and before its view
     * model is read; screens build their view model here the first time.
     */
    open fun bindState(state: ViewState) = onStateUpdate(state)

    /** The same hook under the name that some screens override. */
    open fun onStateUpdate(state: ViewState) {}

    /** The view model that lives as long as this view is attached; none by default. */
    open fun getViewModel(): BaseViewModel? = null

    open fun findCachedView(id: Int): View? = findViewById(id)

    /** What the screen keeps across recreation, by key; handed to onRestoreState when it is shown. */
    val savedState = SavedState()

    open fun onRestoreState(state: SavedState) {}

    /** Takes back what onSaveState kept when the view is recreated. */
    open fun onRestoreState(savedState: Bundle) {}

    /** Keeps the screen's input across recreation. */
    open fun onSaveState(outState: Bundle) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (registry.currentState == Lifecycle.State.DESTROYED) registry = LifecycleRegistry(this)
        bindState(viewState)
        onRestoreState(savedState)
        getViewModel()?.observeLifecycle(this)
        registry.currentState = Lifecycle.State.RESUMED
        onResume()
    }

    override fun onDetachedFromWindow() {
        onPause()
        if (registry.currentState != Lifecycle.State.INITIALIZED) registry.currentState = Lifecycle.State.DESTROYED
        super.onDetachedFromWindow()
    }

    /** The screen is shown (attached) or hidden (detached). */
    open fun onResume() {}

    open fun onPause() {}

    /** A result of an activity that this screen's activity started, handed on to the screen. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /** Adds what the screen keeps across recreation to its saved state. */
    open fun saveState(outState: Bundle) {}

    /** Takes the screen's saved state back. */
    open fun restoreBackstack(args: Bundle) {}

    override fun onSaveInstanceState(): Parcelable = Bundle().also {
        it.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState())
        saveState(it)
        onSaveState(it)
        savedState.saveTo(it)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            restoreBackstack(state)
            savedState.restoreFrom(state)
            onRestoreState(state)
            @Suppress("DEPRECATION")
            super.onRestoreInstanceState(state.getParcelable(KEY_SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private companion object {
        const val KEY_SUPER_STATE = "KEY_SUPER_STATE"
    }
}

/** The same view under the name the navigation stack uses. */
typealias LifecycleAwareView = BaseEditView

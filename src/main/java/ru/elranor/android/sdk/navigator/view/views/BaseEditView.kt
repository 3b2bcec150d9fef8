package ru.elranor.android.sdk.navigator.view.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import ru.elranor.viewmodel.BaseViewModel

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

    /** The view model that lives as long as this view is attached; none by default. */
    open fun getViewModel(): BaseViewModel? = null

    open fun findCachedView(id: Int): View? = findViewById(id)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (registry.currentState == Lifecycle.State.DESTROYED) registry = LifecycleRegistry(this)
        getViewModel()?.observeLifecycle(this)
        registry.currentState = Lifecycle.State.RESUMED
    }

    override fun onDetachedFromWindow() {
        if (registry.currentState != Lifecycle.State.INITIALIZED) registry.currentState = Lifecycle.State.DESTROYED
        super.onDetachedFromWindow()
    }
}

/** The same view under the name the navigation stack uses. */
typealias LifecycleAwareView = BaseEditView

/*
 * Keeps a stack of screen views, adds new ones with a slide-in animation and hides older ones once
 * a new screen is in place. Touches are blocked while the view is disabled. On save it records
 * each LifecycleAwareView descendant's class name and arguments in a Bundle, and on restore it
 * recreates those screens by reflection in the same order. Detachment is reported through a
 * listener.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import ru.elranor.utils.extensions.descendants
import ru.elranor.utils.extensions.hide
import metrics.Dimens

open class NavigationView(context: Context, attrs: AttributeSet?) : LifecycleAwareView(context, attrs) {

    var listenerNavigateTop: (() -> View?)? = null

    /**
     * Invoked after the framework detach work has run.
     */
    var listenerDetachedFromWindow: (() -> Unit)? = null

    /**
     * Defaults to a no-op.
     */
    var onNavigate: (view: View) -> Unit = {}

    var showHeader: Boolean = true

    fun setOnNavigateTopListener(listener: (() -> View?)?) {
        listenerNavigateTop = listener
    }

    fun setOnDetachedFromWindow(listener: (() -> Unit)?) {
        listenerDetachedFromWindow = listener
    }

    /** Removes view from the stack once its outgoing animation ends. */
    internal fun animationRemove(view: View): () -> Unit = NavigationViewAnimationRemove(this, view)

    companion object {
        // Bundle key for the ordered list of saved screen class names.
        private const val KEY_SCREENS = "KEY_SCREENS"

        // Slides a new screen in over the existing ones and hides the older ones once it is shown
        internal fun NavigationView.addAnimated(view: View) {
            // childCount is taken from this view, while the new view goes into containerView; the
            // two differ only when a subclass overrides containerView.
            if (childCount > 0) {
                containerView.addView(view)
                animateSlideIn(view) { hideOlderChildren() }
            } else {
                addView(view)
                hideOlderChildren()
            }
        }
    }

    private fun hideOlderChildren() {
        // Hides every child except the last one; with 3 children indices 0 and 1 are hidden, and
        // with 1 or 0 children the range is empty.
        for (idx in 0 .. childCount - 2) {
            getChildAt(idx).hide()
        }
    }

    /**
     * The view starts 100 dp to the right and transparent, then slides back to its resting place
     * over 150 ms; onEnd runs when the animation ends.
     */
    fun animateSlideIn(view: View, onEnd: () -> Unit) {
        view.translationX = 100f * Dimens.density
        view.alpha = 0f
        view.animate()
            .translationXBy(-100f * Dimens.density)
            .alpha(1f)
            .setDuration(150)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setListener(CompletionListener(onEnd))
    }

    open val containerView: ViewGroup
        get() = this

    /**
     * Children are made clickable so they consume touches instead of passing them through to
     * screens lower in the stack.
     */
    final override fun addView(child: View?) {
        child?.isClickable = true
        super.addView(child)
    }

    /**
     * Returns the first child of the container, which is the oldest screen, or null if the
     * container is empty or that child is not a BaseView.
     */
    val content: BaseView?
        get() = if (containerView.childCount > 0) {
            containerView.getChildAt(0) as? BaseView
        }
        else {
            null
        }

    /**
     * While disabled, every touch is intercepted, so no child receives it.
     */
    final override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = !isEnabled

    class CompletionListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            onEnd()
        }
    }

    // Recreates the saved screens by class name and restores their arguments
    final override fun onRestoreInstanceState(state: Parcelable?) {
        // Screens are rebuilt in saved order. Each class needs a public constructor taking only a
        // Context. Arguments are keyed by position and class name, so each screen gets its own.
        if (state is Bundle) {
            state.getStringArrayList(KEY_SCREENS)?.let { classes ->
                if (classes.isNotEmpty()) {
                    classes.forEachIndexed { index, kls ->
                        val klazz = Class.forName(kls)
                        val screen = klazz.getConstructor(Context::class.java)
                            .newInstance(context) as LifecycleAwareView
                        // The key format matches the one written in saveState.
                        screen.arguments = state.getParcelable("$index:$kls")
                        addView(screen)
                    }
                }
            }
        }
        // Called after the screens are added, so the parent restore sees the rebuilt children.
        super.onRestoreInstanceState(state)
    }

    final override fun saveState(state: Bundle) {
        val list = ArrayList<String>()
        descendants(this)
            .filter { it is LifecycleAwareView }
            .forEach { view ->
                val class_ = view.javaClass.name
                // list.size is read before the add, so keys run 0:ClassA, 1:ClassB and so on,
                // which matches the restore loop's index.
                state.putParcelable("${list.size}:$class_", (view as LifecycleAwareView).arguments)
                list.add(class_)
            }
        state.putStringArrayList(KEY_SCREENS, list)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        listenerDetachedFromWindow?.invoke()
    }
}

/*
 * Holds a stack of screen views as children, keeping only the top child visible, and animates the
 * top child out when navigating back. The router is the injected one or a default created on first
 * use. The navigator is created lazily and is registered with the router on resume and removed on
 * pause. Saving state writes each LifecycleAwareView child's class name and arguments plus the
 * navigator backstack. Restoring rebuilds the children reflectively in the same order.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import metrics.Dimens
import ru.elranor.android.sdk.navigator.view.views.LifecycleAwareView
import androidx.core.view.children
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import navigation.DefaultRouterFactory as DefaultRouter
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router

@SuppressLint("ViewConstructor")
open class NavigationView(
    context: Context,
    injectedRouter: Router?
) : LifecycleAwareView(context), BaseRouterProvider {

    init {
        // Lets the framework pass saved state to onRestoreInstanceState for this view.
        isSaveEnabled = true
    }

    /**
     * Set when a back transition starts and cleared by the transition's end action, so touches are
     * blocked in between.
     */
    private var animating = false
    private val navigatorLazy = lazy { Navigator(this) }
    /**
     * An injected router takes precedence; the default router is built only if none was injected
     * and the router is first read.
     */
    private val baseRouterLazy: Lazy<Router> = lazy { injectedRouter ?: DefaultRouter() }
    var onBackClick: () -> Unit = {}
    private var transitionAnimator: AnimatorSet? = null
    val baseRouter: Router by baseRouterLazy
    open val navigator: Navigator by navigatorLazy

    override fun getRouter(): Router = baseRouter

    // Swallows touches while a transition animation is running.
    final override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // When no transition is running, interception follows whatever onTouchEvent returns.
        return animating || onTouchEvent(event)
    }

    fun navigateBack(): Boolean {
        // Cancelling a running transition runs its end action, which removes that view, so the
        // indices below are computed on the remaining children.
        transitionAnimator?.cancel()

        // With three children, index 1 is shown beneath the top child at index 2, so it becomes
        // visible as the top one fades out.
        val prev = childCount - 2
        if (prev > -1) {
            getChildAt(prev).show()
        }

        val last = childCount - 1
        // A pop needs at least two children; with one or none, the back click is passed to
        // onBackClick and false is returned.
        if (last > 0) {
            val view = getChildAt(last)
            transitionAnimator = createTransitionAnim(view, true)
            transitionAnimator?.start()
            animating = true
        } else {
            onBackClick()
            return false
        }
        return true
    }

    /**
     * With remove true, the view slides right by 100 density-scaled pixels while fading to zero.
     * With remove false, it moves to translation 0 and full opacity. Both take 150 ms.
     */
    fun createTransitionAnim(view: View, remove: Boolean): AnimatorSet {
        return AnimatorSet().apply {
            duration = 150
            playTogether(
                ObjectAnimator.ofFloat(
                    view,
                    View.TRANSLATION_X,
                    if (remove) 100 * Dimens.density else 0f
                ),
                ObjectAnimator.ofFloat(view, View.ALPHA, if (remove) 0f else 1f)
            )

            // Removes the view only for a pop, then clears the animating flag and re-applies
            // visibility to whatever children remain.
            val actionEnd: () -> Unit = {
                if (remove) {
                    removeView(view)
                }
                animating = false
                resetChildViews()
            }
            // The same action is attached for both cancel and end, so cleanup happens however the
            // animation stops.
            addListener(CancelActionListener(actionEnd))
            addListener(EndActionListener(actionEnd))
        }
    }

    /**
     * With three children, indices 0 and 1 are hidden and index 2 is reset and shown. With no
     * children the range is empty.
     */
    fun resetChildViews() {
        (0..childCount - 2).forEach {
            getChildAt(it).hide()
        }
        val last = childCount - 1
        if (last > -1) {
            getChildAt(last).apply {
                translationX = 0f
                alpha = 1f
                show()
            }
        }
    }

    override fun onDetachedFromWindow() {
        transitionAnimator?.cancel()
        val nav = navigator
        // Reading navigator here creates it if it was never used. Queued dialogs are dismissed one
        // by one until none remain.
        while (nav.dialogs.isNotEmpty()) {
            nav.dialogs.poll()?.dismiss()
        }
        super.onDetachedFromWindow()
    }

    final override fun onRestoreInstanceState(parcelable: Parcelable?) {
        if (parcelable is Bundle) {
            // Each saved class name is instantiated through its Context constructor. Its arguments
            // are read under the same "index:class" key that saveState wrote.
            parcelable.getStringArrayList("KEY_SCREENS")?.takeIf { it.isNotEmpty() }?.let { screens ->
                screens.forEachIndexed { index, fullPath ->
                    val c = Class.forName(fullPath).getConstructor(Context::class.java)
                    val child = c.newInstance(context) as LifecycleAwareView
                    @Suppress("DEPRECATION")
                    child.arguments =
                        if (Build.VERSION.SDK_INT >= 33) {
                            parcelable.getParcelable(
                                "$index:$fullPath",
                                Bundle::class.java
                            )
                        } else {
                            parcelable.getParcelable<Parcelable>("$index:$fullPath") as? Bundle
                        }
                    // Children are added in saved order, so the last saved screen ends up on top.
                    addView(child)
                }
            }
        }
        super.onRestoreInstanceState(parcelable)
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the top child receives the result, and only if it is a LifecycleAwareView.
        children.lastOrNull()?.let {
            (it as? LifecycleAwareView)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    final override fun onPause() {
        baseRouter.removeNavigator()
    }

    final override fun restoreBackstack(args: Bundle) {
        args.getStringArrayList("Backstack.entries")?.takeIf { it.isNotEmpty() }
            ?.let {
                // Saved entries are appended after any entries already in the backstack.
                navigator.backstack.addAll(it)
            }
    }

    final override fun onResume() {
        baseRouter.setNavigator(navigator)
    }

    /**
     * Arguments are keyed by position and class name, so each screen keeps its own entry.
     */
    final override fun saveState(outState: Bundle) {
        val list = ArrayList<String>()
        // Non-LifecycleAwareView children are skipped. list.size is read before adding, so the
        // third saved screen is keyed "2:" plus its class name, matching the restore index.
        children.filter { it is LifecycleAwareView }.forEach { child ->
            child.javaClass.name.also {
                outState.putParcelable("${list.size}:$it", (child as LifecycleAwareView).arguments)
                list.add(it)
            }
        }
        outState.putStringArrayList("KEY_SCREENS", list)
        outState.putStringArrayList("Backstack.entries", ArrayList(navigator.backstack))
    }

    /**
     * Runs its action only when the animation ends.
     */
    private class EndActionListener(
        val action: () -> Unit
    ) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            action.invoke()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    /**
     * Runs its action only when the animation is cancelled.
     */
    private class CancelActionListener(
        val action: () -> Unit
    ) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
            action.invoke()
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }
}

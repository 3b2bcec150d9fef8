/*
 * Decides whether any attached plaque view is at least half visible and uncovered on screen, and
 * reports that boolean to weakly held listeners. The first view to attach registers an activity
 * lifecycle listener and root-tree layout and scroll listeners. The last view to detach removes
 * them, cancels pending work and reports false. Attach, detach, layout, scroll and resume each
 * schedule checkVisibility on the scheduler, while pause cancels it and reports false.
 */
package com.yandex.plus.home.plaque.widget

import android.graphics.Rect
import android.graphics.Region
import android.graphics.RegionIterator
import android.view.View
import android.view.ViewGroup
import com.yandex.plus.home.api.lifecycle.ActivityLifecycle
import com.yandex.plus.home.common.utils.DefaultTaskScheduler
import geometry.area
import geometry.computeVisibleRegion
import java.util.WeakHashMap
import lifecycle.ActivityLifecycleListener
import ru.yandex.taxi.plaque.PlaqueView
import scheduling.TaskScheduler
import visibility.PlaqueVisibilityDetector
import visibility.PlaqueVisibilityListener

class DefaultPlaqueVisibilityDetector(private val activityLifecycle: ActivityLifecycle) : PlaqueVisibilityDetector {
    /**
     * The fraction of a view's measured area that must be both on screen and uncovered.
     */
    private val percentNeeded = 0.5f
    internal val scheduler: TaskScheduler = DefaultTaskScheduler()
    /**
     * Only the keys are read, and they are held weakly, so adding a listener twice keeps a single
     * entry.
     */
    private val listeners = WeakHashMap<PlaqueVisibilityListener, Boolean>()

    /**
     * A set, so attaching the same view twice makes add return false and does nothing more.
     */
    private val attachedPlaqueViews = mutableSetOf<PlaqueView>()

    override fun addListener(listener: PlaqueVisibilityListener) {
        listeners[listener] = true
    }

    private val lifecycleListener = object : ActivityLifecycleListener {
        override fun onCreate() {}

        override fun onStart() {}

        override fun onResume() {
            scheduler.schedule { checkVisibility() }
        }

        // A pending check is dropped so it cannot report true after pausing.
        override fun onPause() {
            scheduler.cancel()
            notifyListeners(false)
        }

        override fun onStop() {}

        override fun onDestroy() {}
    }

    override fun onPlaqueViewAttachedToWindow(plaqueView: PlaqueView) {
        // This is read before add, so only the first view registers the shared listeners:
        // attaching A and then B registers once.
        val hadOnlyEmptyPlaqueViewsAttached = attachedPlaqueViews.isEmpty()
        if (attachedPlaqueViews.add(plaqueView)) {
            if (hadOnlyEmptyPlaqueViewsAttached) {
                activityLifecycle.addListener(lifecycleListener)

                with(plaqueView.rootView.viewTreeObserver) {
                    addOnGlobalLayoutListener(globalLayoutListener)
                    addOnScrollChangedListener(scrollChangedListener)
                }
            }
            scheduler.schedule { checkVisibility() }
        }
    }

    override fun onPlaqueViewDetachedFromWindow(plaqueView: PlaqueView) {
        // Detaching a view that was never tracked does nothing.
        if (attachedPlaqueViews.remove(plaqueView)) {
            // The remaining views are rechecked because the last result may have come from the
            // view just removed.
            if (attachedPlaqueViews.isEmpty()) {
                with(plaqueView.rootView.viewTreeObserver) {
                    removeOnGlobalLayoutListener(globalLayoutListener)
                    removeOnScrollChangedListener(scrollChangedListener)
                }
                activityLifecycle.removeListener(lifecycleListener)
                scheduler.cancel()
                notifyListeners(false)
            } else {
                scheduler.schedule { checkVisibility() }
            }
        }
    }

    /**
     * These are set during construction, before any attach can register them.
     */
    private val scrollChangedListener = ScrollChangedCheck(this)
    private val globalLayoutListener = GlobalLayoutCheck(this)

    /**
     * Returns true as soon as one view passes and false for an empty set, and it notifies
     * listeners on every call, even when the result is unchanged.
     */
    internal fun checkVisibility() {
        var isVisible = false
        for (plaqueView in attachedPlaqueViews) {
            isVisible = isVisibleOnScreen(plaqueView, plaqueView.rootView, percentNeeded)
            if (isVisible) break
        }
        notifyListeners(isVisible)
    }

    // True when at least percentNeeded of the view lies inside the root view and is not covered by views drawn above it.
    private fun isVisibleOnScreen(view: View, rootView: View, percentNeeded: Float): Boolean {
        if (percentNeeded < 0.0f || percentNeeded > 1.0f) {
            throw IllegalArgumentException("percentNeeded must be 0.0 <= percentNeeded <= 1.0!")
        }
        if (view.visibility != View.VISIBLE) return false

        val visibleRect = Rect()
        // The rect starts at the full measured size, at least 1x1, and getChildVisibleRect then
        // clips it to what the ancestors show.
        visibleRect.set(0, 0, maxOf(view.measuredWidth, 1), maxOf(view.measuredHeight, 1))
        val parent = view.parent ?: return false
        parent.getChildVisibleRect(view, visibleRect, null)
        val root = view.rootView
        // intersect shrinks visibleRect to its overlap with the root's bounds and returns false
        // when there is none.
        if (!visibleRect.intersect(root.left, root.top, root.right, root.bottom)) return false

        // Based on the full view, not the clipped rect: a 200x100 view needs 10000 px visible and
        // uncovered at 0.5.
        val requiredArea = maxOf(view.measuredWidth, 1) * maxOf(view.measuredHeight, 1) * percentNeeded
        if (area(visibleRect) < requiredArea) return false

        val visibleRegion = Region(visibleRect)
        // The walk goes up from the view, and at each level the region drawn by later siblings is
        // subtracted.
        var child: View = view
        var current = view.parent
        while (current is ViewGroup) {
            if (current.visibility != View.VISIBLE) return false
            val index = current.indexOfChild(child)
            // A negative index means the child is not in this parent.
            if (index < 0) return false
            val siblingRect = Rect()
            val siblingRegion = Region()
            // Siblings after the child are drawn above it and may cover it.
            for (i in index + 1 until current.childCount) {
                val sibling = current.getChildAt(i)
                siblingRegion.setEmpty()
                // If computeVisibleRegion returns false, the sibling is skipped; otherwise its
                // region is subtracted, and an empty remainder fails.
                val stillVisible = !computeVisibleRegion(siblingRegion, sibling, siblingRect) ||
                    visibleRegion.op(siblingRegion, Region.Op.DIFFERENCE) && !visibleRegion.isEmpty
                if (!stillVisible || !hasArea(visibleRegion, requiredArea)) return false
            }
            child = current
            current = current.parent
        }
        // Returns true only if the walk ended at the given root view.
        return child == rootView
    }

    /**
     * Adds up the rectangle areas and stops once requiredArea is reached: 60x100 and then 50x100
     * give 6000 and then 11000, which passes 10000 on the second rectangle.
     */
    private fun hasArea(region: Region, requiredArea: Float): Boolean {
        val iterator = RegionIterator(region)
        val rect = Rect()
        var total = 0
        while (iterator.next(rect)) {
            total += area(rect)
            if (total >= requiredArea) return true
        }
        return false
    }

    private fun notifyListeners(isVisible: Boolean) {
        listeners.keys.forEach { it.onVisibilityChanged(isVisible) }
    }
}

/*
 * Root ConstraintLayout that gives every child ConstraintParams and, on a pending layout pass,
 * copies each placeholder child's params onto the child whose id it names. onLayout checks the
 * pending flag and applies placeholders either at once or in a posted task wrapped in a delayed
 * transition. Construction, requestLayout and placeholder application compare the current thread
 * with mainThread and only report a mismatch.
 */
package com.yandex.eye.camera.kit.ui.view.constraint

import analytics.Analytics
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.transition.TransitionManager
import com.yandex.eye.camera.kit.ui.view.LayoutMode
import layouts.ConstraintParams
import layouts.RootLayoutChangeListener
import logging.Logger
import ru.yandex.mobile.gasstations.R
import java.util.LinkedList

/**
 * A [ConstraintLayout] having knowledge of layout hierarchy and how to handle it.
 *
 * Use this `ConstraintLayout` as a root container of a inflated layout.
 *
 * @suppress
 */
class EyeCameraRootConstraintLayout(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet, 0) {
    /**
     * Pairs a layout resource with a LayoutMode that unwindHierarchy applies to this layout when
     * the node is popped.
     */
    private data class Node(
        @LayoutRes val layout: Int,
        val viewGroup: LayoutMode
    )

    private val hierarchy = LinkedList<Node>()

    /**
     * When true, the next onLayout applies placeholders once and clears this flag.
     */
    private var layoutPending = false

    private var layoutChanged = false

    private val rootNode = Node(layout = R.layout.eye_camera_ui_root, viewGroup = LayoutMode(true))

    private var animateTransition = false

    init {
        checkMainThread()
        Logger.log(LOG_TAG, "Constructed", null)

        addOnLayoutChangeListener(RootLayoutChangeListener(this))
    }

    override fun requestLayout() {
        checkMainThread()
        super.requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        Logger.log(
            LOG_TAG,
            "Laid out with ${right - left} ${bottom - top}",
            null
        )
        // The flag is cleared before applying, so the layout requested after the posted update
        // does not apply placeholders again.
        if (layoutPending) {
            layoutPending = false
            if (animateTransition) {
                // Posting defers the change past this pass; requestLayout then lays children out
                // with the new params inside the transition.
                post {
                    if (!isInEditMode) {
                        TransitionManager.beginDelayedTransition(this, null)
                    }
                    applyPlaceholders(this)
                    requestLayout()
                }
            } else {
                // Applied before super.onLayout so this same pass already uses the updated params.
                applyPlaceholders(this)
            }
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Pops nodes from the end, applying each one's LayoutMode, until a node whose layout equals
     * that of the last of views; that node is removed unapplied. For hierarchy [A, B, C] and views
     * ending in B, C is applied and removed, B removed, A kept.
     */
    private fun unwindHierarchy(views: List<Node>) {
        val last = views.last()

        while (hierarchy.isNotEmpty()) {
            Logger.log(
                LOG_TAG,
                "Hierarchy is not empty yet ${hierarchy.size}",
                null
            )
            val head = hierarchy.last()

            if (head.layout == last.layout) {
                hierarchy.removeLast()
                break
            }

            head.viewGroup.applyTo(this)
            hierarchy.removeLast()
        }
    }

    /**
     * Each child whose ConstraintParams carry a placeholderId has those params copied onto the
     * layout params of the last child with that id; other children are skipped.
     */
    private fun applyPlaceholders(viewGroup: ViewGroup) {
        checkMainThread()
        viewGroup.children.forEach { placeholder ->
            (placeholder.layoutParams as? ConstraintParams)?.let { params ->
                params.placeholderId?.let { placeholderId ->
                    val view = viewGroup.children.lastOrNull { it.id == placeholderId }
                    (view?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        params.applyTo(this)
                    }
                }
            }
        }
        Logger.log(LOG_TAG, "Applied placeholders", null)
    }

    private fun checkMainThread() {
        // Whichever thread first reads mainThread counts as main; a mismatch is reported, not
        // thrown.
        if (mainThread.value != Thread.currentThread()) {
            Analytics.reportError("Not on main thread", IllegalStateException("Not on main thread"))
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams =
        ConstraintParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
        ConstraintParams(p)

    override fun generateDefaultLayoutParams(): ConstraintLayout.LayoutParams = ConstraintParams()

    /**
     * Rejecting other params types makes the framework convert them through generateLayoutParams.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is ConstraintParams

    companion object {
        private const val LOG_TAG = "EyeCameraRootConstraintLayout"
        private val BUILD_OPAQUE_CAMERA = LayoutMode()
    }
}

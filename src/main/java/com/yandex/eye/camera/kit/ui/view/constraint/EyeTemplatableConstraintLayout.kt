/*
 * ConstraintLayout that names a parent layout through a required styleable attribute and, after
 * inflation, copies each placeholder child's ConstraintParams onto the child whose id it names.
 * Only in edit mode does it inflate the parent chain itself, pulling the parent's children in
 * ahead of its own; the chain must end at an EyeCameraRootConstraintLayout.
 */
package com.yandex.eye.camera.kit.ui.view.constraint

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.getResourceIdOrThrow
import androidx.core.view.children
import layouts.ConstraintParams
import logging.Logger
import ru.yandex.mobile.gasstations.R

/**
 * A [ConstraintLayout] that can inherit layouts from parents including
 * [EyeCameraRootConstraintLayout] and [EyeTemplatableConstraintLayout].
 *
 * @suppress
 */
class EyeTemplatableConstraintLayout(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet, 0) {
    /**
     * Read from index 0 of the EyeTemplatableConstraintLayout styleable; construction throws
     * IllegalArgumentException when it or the attribute set is missing.
     */
    @LayoutRes
    val parentLayoutId: Int

    init {
        val layoutId = context.obtainStyledAttributes(
            attributeSet ?: throw IllegalArgumentException(),
            R.styleable.EyeTemplatableConstraintLayout
        ).run {
            // A missing attribute is logged and becomes null, which requireNotNull turns into an
            // exception; recycle runs first either way.
            val resourceId = runCatching { getResourceIdOrThrow(0) }.onFailure {
                Logger.log("EyeTemplatableConstraintLayout", "No parent layout set", null)
            }.getOrNull()

            recycle()
            resourceId
        }

        parentLayoutId = requireNotNull(layoutId) { "No parent layout set" }

        // to display previews in Android Studio
        if (isInEditMode) {
            inflateParentLayout()
            requestLayout()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        children.forEach { placeholder ->
            (placeholder.layoutParams as? ConstraintParams)?.let { params ->
                params.placeholderId?.let { placeholderId ->
                    val view = children.lastOrNull { it.id == placeholderId }
                    (view?.layoutParams as? LayoutParams)?.let {
                        params.applyTo(it)
                        // Reassigning the params makes the placeholder request a new layout pass.
                        placeholder.layoutParams = params
                    }
                }
            }
        }
    }

    /**
     * A templatable parent first gathers its own parent's children, so nested templates flatten in
     * order.
     */
    private fun inflateParentLayout() {
        val parentLayout = LayoutInflater.from(context).inflate(parentLayoutId, null) as ViewGroup

        if (parentLayout is EyeTemplatableConstraintLayout) {
            parentLayout.inflateParentLayout()
        } else if (parentLayout !is EyeCameraRootConstraintLayout) {
            throw IllegalArgumentException("Parent is not instance of EyeCameraRootConstraintLayout")
        }

        // Taking children from last to first and inserting each at index 0 keeps their order and
        // puts them before this layout's own children: parent [X, Y] into [Z] gives [Y, Z], then
        // [X, Y, Z].
        while (parentLayout.childCount > 0) {
            val view = parentLayout.getChildAt(parentLayout.childCount - 1)
            parentLayout.removeViewInLayout(view)
            this.addView(view, 0)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams =
        ConstraintParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
        ConstraintParams(p)

    override fun generateDefaultLayoutParams(): ConstraintLayout.LayoutParams = ConstraintParams()

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is ConstraintParams
}

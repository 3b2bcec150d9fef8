/*
 * Drives a bottom sheet whose container sits in a CoordinatorLayout with a ModalViewBehavior.
 * setContent swaps the container's single child and, if sizeConfig has a height, sizes the sheet
 * now or after layout through applySize. A state callback turns sheet states into the content's
 * onShow and onHide, pushes collapsed and half-expanded states up to expanded, and on hiding
 * reports isFullHeight and clears the content.
 */
package com.yandex.plus.home.webview.container.modal

import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import events.ModalStateEvents
import java.util.Objects
import modal.ModalContent
import modal.ModalViewHeight
import modal.ModalViewOptions
import modallisteners.ModalLayoutChangeListener
import modallisteners.ModalViewCallback
import util.DimensionUtils

/**
 * Constructing this throws IllegalArgumentException unless the container's layout params are
 * CoordinatorLayout.LayoutParams carrying a ModalViewBehavior, because init reads the behavior
 * right away.
 */
class ModalView(val container: ViewGroup) {

    /**
     * Read only in setContent, so changing it does not resize content that is already shown.
     */
    var sizeConfig: ModalViewOptions? = null
    /**
     * Stays true unless applySize computed a height below the container's height; it is passed to
     * dismissListener when the sheet hides.
     */
    var isFullHeight = true
    var dismissListener: ModalViewCallback? = null
    var content: ModalContent? = null
        private set

    val behavior: Lazy<ModalViewBehavior<View>> = lazy {
        val layoutParams = (container.layoutParams as? CoordinatorLayout.LayoutParams
            ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout"))

        (layoutParams.behavior as? ModalViewBehavior<View>
            ?: throw IllegalArgumentException("The view is not associated with BottomSheetBehavior"))
    }

    val getBehavior: ModalViewBehavior<View>
        get() = behavior.value

    init {
        with(getBehavior) {
            setFitToContents(true)
            // Set before the hide() call below, which needs a hideable sheet to reach
            // STATE_HIDDEN.
            isHideable = true
            skipCollapsed = true
        }

        // The parent height is only known after layout; otherwise the listener removes itself, so
        // the height is set once, on the first layout pass.
        if (container.isLaidOut && !container.isLayoutRequested) {
            getBehavior.setParentHeight(container.height)
        } else {
            container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    getBehavior.setParentHeight(v.height)
                }
            })
        }

        // Content is still null here, so this only sets STATE_HIDDEN.
        hide()

        val stateCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_SETTLING -> {
                        content?.onHide()
                        Objects.requireNonNull(ModalStateEvents.listener)
                    }

                    BottomSheetBehavior.STATE_EXPANDED -> {
                        content?.onShow()
                        Objects.requireNonNull(ModalStateEvents.listener)
                    }

                    // Collapsed and half-expanded are redirected to expanded, so the sheet never rests in them.
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        getBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }

                    // Order matters here: the listener gets the last isFullHeight before
                    // setContent(null) empties the container, so a hidden sheet holds no content.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        content?.onHide()
                        dismissListener?.onDismiss(isFullHeight)
                        setContent(null)
                        Objects.requireNonNull(ModalStateEvents.listener)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Do nothing
            }
        }

        getBehavior.addBottomSheetCallback(stateCallback)
    }

    fun hide() {
        getBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        content?.onHide()
    }

    fun setContent(newContent: ModalContent?) {
        // The container holds at most the current content's view, and passing null just empties
        // it.
        container.removeAllViews()
        newContent?.let {
            container.addView(it.getView())
            sizeConfig?.height?.let { sizeStrategy ->
                if (container.isLaidOut && !container.isLayoutRequested) {
                    applySize(it, sizeStrategy)
                } else {
                    container.addOnLayoutChangeListener(
                        ModalLayoutChangeListener(it, this, sizeStrategy)
                    )
                }
            } ?: run {
                // Without a height setting, the sheet counts as full height.
                isFullHeight = true
            }
        }
        content = newContent
    }

    /** Sets the sheet's height from [sizeStrategy]; the container must be laid out. */
    internal fun applySize(it: ModalContent, sizeStrategy: ModalViewHeight) {
        // The content's top margin plus the container's top padding is added on top of the
        // computed height. Percent applies only to the space below that offset: 50 percent of a
        // 1000 px container with a 40 px offset gives 480 + 40 = 520 px, so isFullHeight becomes
        // false.
        var topOffset = (it.getView().layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        topOffset += container.paddingTop

        when (sizeStrategy) {
            is ModalViewHeight.Fixed -> {
                getBehavior.modalHeight = DimensionUtils.dpToPx(container.context, sizeStrategy.value) + topOffset
            }

            is ModalViewHeight.Percent -> {
                getBehavior.modalHeight = (sizeStrategy.value / 100.0f *
                        (container.height - topOffset)
                        ).toInt() + topOffset
            }
        }

        isFullHeight = getBehavior.modalHeight >= container.height
    }
}

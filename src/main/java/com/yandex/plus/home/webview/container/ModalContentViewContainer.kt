/*
 * A coordinator layout that hosts a bottom-sheet modal. It inflates its layout, attaches
 * ModalViewBehavior to the wrapper view and drives the sheet through ModalView. A separate shadow
 * view dims the screen and can close the sheet when tapped. setModalViewOptions controls
 * hideability, tap-to-close and shadow strength. Back presses go to the content first and then
 * close the sheet.
 */
package com.yandex.plus.home.webview.container

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import binding.ViewBindingDelegate
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.ColorUtils
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.plus.home.webview.container.modal.ModalView
import com.yandex.plus.home.webview.container.modal.ModalViewBehavior
import modal.ModalContainer
import modal.ModalContent
import modal.ModalViewOptions
import modallisteners.ModalViewCallback
import ru.yandex.mobile.gasstations.R
import clicks.setClickListener
import viewutils.inflateLayout as inflate
import kotlin.math.roundToInt

internal class ModalContentViewContainer : CoordinatorLayout, ModalContainer {

    /**
     * A found view that is not a ViewGroup is rethrown as a RuntimeException naming the property.
     */
    private val modalViewWrapper: ViewGroup by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.modal_view_wrapper) as ViewGroup
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val shadow: View by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.modal_view_shadow) as View
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val modalView: ModalView

    constructor(context: Context) : super(context, null) {
        // Inflation must happen before the behavior is set and ModalView is built, because both
        // read modalViewWrapper from the inflated layout.
        inflate(R.layout.plus_sdk_modal_container)

        val elevation = resources.getDimension(R.dimen.plus_sdk_mu_1)
        ViewCompat.setElevation(this, elevation)

        (modalViewWrapper.layoutParams as CoordinatorLayout.LayoutParams).behavior =
            ModalViewBehavior<View>(context, null)

        modalView = ModalView(modalViewWrapper)
        // The shadow starts at the default alpha until options override it.
        setShadowColorAlpha(DEFAULT_SHADOW_ALPHA)
    }

    private fun setIsCloseByTapEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            shadow.setClickListener { modalView.hide() }
        } else {
            // Replaces the hide listener with a no-op, so taps on the shadow stop closing the
            // sheet.
            shadow.setClickListener { }
        }
    }

    private fun setShadowColorAlpha(alpha: Float) {
        // Converts the 0..1 alpha to the 0..255 range. For example, 0.4 × 255 = 102, which gives
        // black with an alpha component of 102.
        val color = ColorUtils.setAlphaComponent(
            Color.BLACK,
            alpha.times(255).roundToInt()
        )
        shadow.setBackgroundColor(color)
    }

    /**
     * Clears the shadow instantly, while showShadow fades it back in. The colour alpha set by
     * setShadowColorAlpha still applies under the view alpha.
     */
    fun hideShadow() {
        shadow.alpha = 0f
    }

    fun showShadow() {
        shadow.animate().alpha(1f).start()
    }

    override fun setContent(content: ModalContent?) {
        modalView.setContent(content)
    }

    /** Opens the sheet; the content is told it is shown once the sheet has settled open. */
    override fun show() {
        modalView.getBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Returns true when the content consumes back, or when the sheet was open and is now being
     * hidden. Returns false only when the content declines and the sheet is already hidden.
     */
    override fun onBackPressed(): Boolean {
        val handledByChild = modalView.content?.onBackPressed() == true
        if (!handledByChild) {
            return if (modalView.getBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                false
            } else {
                modalView.hide()
                true
            }
        }
        return true
    }

    fun setModalViewCallback(callback: ModalViewCallback?) {
        modalView.dismissListener = callback
    }

    fun setModalViewOptions(modalViewOptions: ModalViewOptions?) {
        modalView.sizeConfig = modalViewOptions
        // With disableClose true, the sheet cannot be hidden and the shadow ignores taps. Null
        // options leave hideability unchanged but re-enable tap-to-close and restore the default
        // shadow alpha.
        modalViewOptions?.let {
            modalView.getBehavior.isHideable = modalViewOptions.disableClose != true
        }
        setIsCloseByTapEnabled(modalViewOptions?.disableClose != true)
        setShadowColorAlpha(modalViewOptions?.shadowAlpha ?: DEFAULT_SHADOW_ALPHA)
    }

    fun setSettleAnimationDuration(duration: Int?) {
        modalView.getBehavior.settleAnimationDuration = duration ?: -1
    }

    override fun hide() {
        modalView.hide()
    }

    fun setModalViewPaddingTop(paddingTop: Int) {
        modalViewWrapper.setPadding(0, paddingTop, 0, 0)
    }

    override fun reset() {
        // Notifies the dismiss listener first with the current full-height flag. The sheet is then
        // hidden on the content view's next pre-draw. Without a content view, nothing is hidden.
        modalView.dismissListener?.onDismiss(modalView.isFullHeight)
        modalView.content?.getView()?.let { view ->
            OneShotPreDrawListener.add(view) { modalView.hide() }
        }
    }

    private companion object {

        const val DEFAULT_SHADOW_ALPHA = 0.4f
    }
}

/*
 * Shows photo mode on the default camera-mode view. It adds a shutter animator and a
 * touch-blocking overlay that starts hidden and is shown when the presenter asks. bind connects
 * the shutter button to the animation, haptic feedback and the presenter, and unbind removes those
 * listeners.
 */
package com.yandex.eye.camera.kit.ui.photo

import android.annotation.SuppressLint
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.core.view.isVisible
import animation.CameraAnimator
import com.yandex.eye.camera.kit.ui.common.DefaultUiCameraModeViewImpl
import config.AnimatorConfig
import photomode.CameraModePresenter
import photomode.CameraModeView
import ru.yandex.mobile.gasstations.R

@SuppressLint("ClickableViewAccessibility")
internal class PhotoCameraModeViewImpl(view: View) :
    DefaultUiCameraModeViewImpl<CameraModePresenter>(view),
    CameraModeView {
    /**
     * The `!!` throws NullPointerException during construction if create returns null.
     */
    val animator: CameraAnimator = CameraAnimator.create(
        containerView.context,
        AnimatorConfig(containerView.context).settings,
    )!!

    /**
     * Resolved on first use, which is the init block below.
     */
    val touchInterceptor by lazy {
        containerView.findViewById<View>(R.id.touchInterceptor)
    }

    init {
        // Raised above its siblings so it covers the controls it has to block.
        touchInterceptor?.bringToFront()
        // Returning true consumes each touch so the covered controls receive none.
        touchInterceptor?.setOnTouchListener { _, _ -> true }
        touchInterceptor?.isVisible = false
    }

    override fun setTouchInterceptorVisible(visible: Boolean) {
        super.setTouchInterceptorVisible(visible)
        touchInterceptor.isVisible = visible
    }

    override fun bind(presenter: CameraModePresenter) {
        // The animator is bound before the click listener so the shutter animation is ready to run
        // on the first tap.
        bindAnimator(animator, animateShutter = true)

        cameraButton?.setOnClickListener {
            animator.start()
            cameraButton?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // The orientation is read at click time, so each photo gets the orientation current
            // when the button was pressed.
            presenter.onShutterClicked(orientation)
        }

        super.bind(presenter)
    }

    override fun unbind() {
        // Clearing the listeners means the views no longer keep the presenter reachable after
        // unbind.
        cameraButton?.setOnClickListener(null)
        touchInterceptor?.setOnTouchListener(null)
        super.unbind()
    }
}

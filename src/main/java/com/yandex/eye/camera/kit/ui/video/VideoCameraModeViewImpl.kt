/*
 * Drives the video camera's shutter button and duration label from presenter calls.
 * setShutterState swaps the shutter drawable, the progress overlay and the label's visibility.
 * updateDuration fills the progress overlay and formats the label. The recording state hides the
 * switch and settings controls, and unbinding restores them. Orientation changes counter-rotate
 * the label.
 */
package com.yandex.eye.camera.kit.ui.video

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import b3.d_2

import com.yandex.eye.camera.kit.EyeOrientation
import com.yandex.eye.camera.kit.ui.common.DefaultUiCameraModeViewImpl

import videomode.ShutterResources
import videomode.VideoCameraModePresenter

import kotlin.math.floor

import ru.yandex.mobile.gasstations.R

import y0.a_2

internal class VideoCameraModeViewImpl(view: View) : DefaultUiCameraModeViewImpl<VideoCameraModePresenter>(view),
    VideoCameraModeView {
    private val progressDrawable: Drawable
    private val recordingDrawable: d_2
    private val stoppedDrawable: d_2
    private val defaultDrawable: Drawable

    /**
     * Each loader result is force-unwrapped, so a missing drawable throws while the view is being
     * constructed.
     */
    init {
        // One resources lookup serves all four shutter drawables
        val shutterResources = ShutterResources(containerView.context)
        progressDrawable = a_2.c_2.b(containerView.context, shutterResources.progressId)!!
        recordingDrawable = d_2.a(containerView.context, shutterResources.recordingId)!!
        stoppedDrawable = d_2.a(containerView.context, shutterResources.stoppedId)!!
        defaultDrawable = a_2.c_2.b(containerView.context, shutterResources.defaultId)!!
    }

    /**
     * Starts as UNKNOWN, so the first call with any other state passes the equality guard. A first
     * call with UNKNOWN itself does nothing.
     */
    private var shutterState: ShutterState = ShutterState.UNKNOWN

    /**
     * findViewById is deferred until the label is first used.
     */
    private val durationTextLazy = lazy { containerView.findViewById<TextView>(R.id.cameraDurationText) }
    private val durationText by durationTextLazy

    override fun setShutterState(state: ShutterState, animate: Boolean) {
        // Repeated states return early, so duplicate emissions neither restart animations nor
        // re-post the label update.
        if (state == shutterState) {
            return
        }

        val duration = containerView.resources.getInteger(android.R.integer.config_mediumAnimTime)
        shutterState = state

        when (state) {
            ShutterState.UNKNOWN, ShutterState.DEFAULT -> {
                durationText.visibility = View.GONE
                applyShutterDrawable(defaultDrawable, null, animate)
            }
            ShutterState.RECORDING -> {
                // The label appears only after the medium animation time, and only if the state is
                // still RECORDING by then. A stop in between leaves it hidden.
                durationText.postOnAnimationDelayed(
                    {
                        durationText.visibility =
                            if (shutterState == ShutterState.RECORDING) View.VISIBLE else View.GONE
                    },
                    duration.toLong()
                )
                applyShutterDrawable(recordingDrawable, progressDrawable, animate)
            }
            ShutterState.STOPPED -> {
                durationText.visibility = View.GONE
                applyShutterDrawable(stoppedDrawable, null, animate)
            }
        }
    }

    /**
     * While recording, the switch and settings controls are disabled and made INVISIBLE, so they
     * keep their layout space.
     */
    override fun setRecordingState(isRecording: Boolean) {
        super.setRecordingState(isRecording)
        switchView?.setViewEnabled(!isRecording)
        settingsView?.setViewEnabled(!isRecording)
    }

    /**
     * Clears the progress overlay and re-enables the controls that recording may have hidden.
     */
    override fun onUnbind() {
        super.onUnbind()
        shutterView?.foreground = null
        switchView?.setViewEnabled(true)
        settingsView?.setViewEnabled(true)
    }

    override fun onOrientationChanged(orientation: EyeOrientation) {
        super.onOrientationChanged(orientation)

        // In landscape, the label is lifted by a quarter of its measured width. It is then
        // animated to the opposite of the device rotation, starting from its current rotation
        // taken modulo 360.
        durationText?.run {
            measure(0, 0)
            val textViewHeight = if (orientation.isLandscape) measuredWidth else 0
            val translationY = -textViewHeight / 4f
            val textViewRotation = rotation
            rotation = textViewRotation % 360
            animate().translationY(translationY).rotation(-orientation.degrees.toFloat()).start()
        }
    }

    override fun updateDuration(timeMs: Long, maxDuration: Long) {
        if (maxDuration > 0) {
            // The level runs from 0 to 10000. For example, timeMs 15000 with maxDuration 60000
            // gives a level of 2500. A maxDuration of 0 or less leaves the level unchanged.
            progressDrawable.level = (10_000 * (timeMs.toFloat() / maxDuration)).toInt()
        }

        durationText.run {
            val seconds = floor((timeMs.toInt() / 1000f)).toInt()
            // H:MM:SS format. For example, 3725000 ms gives 3725 seconds, shown as "1:02:05".
            text = String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        }
    }

    override fun attachPresenter(presenter: VideoCameraModePresenter) {
        // The default drawable is shown before the base attach runs. Clicks read the current
        // presenter, so they do nothing once it is null.
        setShutterDrawable(defaultDrawable, isShutterVisible = true)
        shutterView?.setOnClickListener { this.presenter?.onShutterClick(shutterType) }
        super.attachPresenter(presenter)
    }

    private fun View.setViewEnabled(enabled: Boolean) {
        isEnabled = enabled
        visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    private fun applyShutterDrawable(drawable: Drawable, foreground: Drawable?, animate: Boolean) {
        shutterView?.foreground = foreground
        setShutterDrawable(drawable, false)
        // The drawable animation starts only when animate is true and the drawable is Animatable.
        if (animate && drawable is Animatable) {
            drawable.start()
        }
    }
}

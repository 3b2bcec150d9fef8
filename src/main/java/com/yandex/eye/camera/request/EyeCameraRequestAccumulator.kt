/*
 * Records camera request settings so they can be replayed onto another RequestBuilder. Each setter
 * wraps its argument in a Holder and overwrites any earlier value, so only the last call for each
 * setting is kept. applyTo passes each stored value to the target builder and skips settings that
 * were never set. It does not clear anything, so calling it again replays the same values.
 */
package com.yandex.eye.camera.request

import android.util.Range
import camerarequest.RequestBuilder
import camerarequest.RequestParams
import com.yandex.eye.camera.FlashMode
import com.yandex.eye.camera.request.EyeAFRequestAdapter.Focus
import com.yandex.eye.camera.request.EyeAFRequestAdapter.Trigger
import com.yandex.eye.camera.request.EyeCaptureRequestAdapter.CaptureIntent

internal data class EyeCameraRequestAccumulator(
    private var flashMode: Holder<FlashMode>? = null,
    private var zoom: Holder<Int>? = null,
    private var fpsRange: Holder<Range<Int>>? = null,
    private var focus: Holder<Focus>? = null,
    private var afTrigger: Holder<Trigger>? = null,
    private var precaptureAETrigger: Holder<Trigger>? = null,
    private var captureIntent: Holder<CaptureIntent>? = null,
    private var stabilization: Holder<Boolean>? = null,
    private var distortionCorrection: Holder<Boolean>? = null,
) : RequestBuilder, RequestParams {

    override fun setFlashMode(flashMode: FlashMode) {
        this.flashMode = flashMode.toHolder()
    }

    override fun setZoom(zoom: Int) {
        this.zoom = zoom.toHolder()
    }

    override fun setFpsRange(range: Range<Int>) {
        this.fpsRange = range.toHolder()
    }

    override fun lockFocus(focus: Focus) {
        this.focus = focus.toHolder()
    }

    override fun setAFTrigger(trigger: Trigger) {
        this.afTrigger = trigger.toHolder()
    }

    override fun setAEPrecaptureTrigger(trigger: Trigger) {
        this.precaptureAETrigger = trigger.toHolder()
    }

    override fun setControlCaptureIntent(intent: CaptureIntent) {
        this.captureIntent = intent.toHolder()
    }

    override fun setStabilizationEnabled(enabled: Boolean) {
        this.stabilization = enabled.toHolder()
    }

    override fun setDistortionCorrectionEnabled(enabled: Boolean) {
        this.distortionCorrection = enabled.toHolder()
    }

    /**
     * A null holder means the setting was never made, so that setting is left untouched on the
     * target builder.
     */
    private fun <T> Holder<T>?.applyIfPresent(action: (T) -> Unit) {
        if (this != null) action(value)
    }

    /**
     * Inside with(builder), the references such as ::setFlashMode bind to the builder as the
     * innermost receiver, not to this accumulator's own setters. Values are applied in this fixed
     * order whatever order the setters were called in, so the triggers reach the builder before
     * the focus lock.
     */
    fun applyTo(builder: RequestBuilder) {
        with(builder) {
            flashMode.applyIfPresent(::setFlashMode)
            zoom.applyIfPresent(::setZoom)
            fpsRange.applyIfPresent(::setFpsRange)
            afTrigger.applyIfPresent(::setAFTrigger)
            precaptureAETrigger.applyIfPresent(::setAEPrecaptureTrigger)
            focus.applyIfPresent(::lockFocus)
            captureIntent.applyIfPresent(::setControlCaptureIntent)
            stabilization.applyIfPresent(::setStabilizationEnabled)
            distortionCorrection.applyIfPresent(::setDistortionCorrectionEnabled)
        }
    }

    /**
     * The wrapper lets a null field stand for "not set".
     */
    class Holder<out T>(val value: T)

    private fun <T : Any> T.toHolder(): Holder<T> = Holder(this)
}

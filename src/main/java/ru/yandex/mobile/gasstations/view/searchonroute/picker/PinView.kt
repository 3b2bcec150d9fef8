/*
 * Animates a map pin between lifted and resting poses. The pin's layout holds an image and a dot
 * view. Setting state to Dragging runs one animator set that raises the image by pickerTranslation
 * and grows the dot from half to full scale. Setting it to Settle runs the reverse set. Both sets
 * are built lazily on first use and cancelled on detach.
 */
package ru.yandex.mobile.gasstations.view.searchonroute.picker

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import resources.ColorResolver
import ru.yandex.mobile.gasstations.R

class PinView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    init {
        // Inflation must come first because the lazy animators look up dotView and pickerView by
        // id. Those views exist only after this layout is added.
        inflate(context, R.layout.view_pin, this)
    }

    private val pickerTranslation by lazy {
        ColorResolver.getDimension(context, R.dimen.location_picker_translation)
    }

    private val upAnim by lazy {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    findViewById<PickerDotView>(R.id.dotView),
                    View.SCALE_X,
                    0.5f, 1f
                ),
                ObjectAnimator.ofFloat(
                    findViewById<PickerDotView>(R.id.dotView),
                    View.SCALE_Y,
                    0.5f, 1f
                ),
                ObjectAnimator.ofFloat(
                    findViewById<AppCompatImageView>(R.id.pickerView),
                    View.TRANSLATION_Y,
                    0f, -pickerTranslation
                )
            )
        }
    }

    private val downAnim by lazy {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    findViewById<PickerDotView>(R.id.dotView),
                    View.SCALE_X,
                    1f, 0.5f
                ),
                ObjectAnimator.ofFloat(
                    findViewById<PickerDotView>(R.id.dotView),
                    View.SCALE_Y,
                    1f, 0.5f
                ),
                ObjectAnimator.ofFloat(
                    findViewById<AppCompatImageView>(R.id.pickerView),
                    View.TRANSLATION_Y,
                    -pickerTranslation, 0f
                )
            )
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops a running animation from continuing to update child views after
        // the pin leaves the window.
        downAnim.cancel()
        upAnim.cancel()
        super.onDetachedFromWindow()
    }

    var state: State = State.Settle
        set(value) {
            // Repeating the current state is ignored, so a running animation is not restarted.
            // Because state starts as Settle, nothing animates until the first switch to Dragging.
            if (field == value) return
            field = value

            when (value) {
                State.Dragging -> {
                    // The opposite set is cancelled first. Each animator has fixed start values,
                    // so a reversal jumps to that start: a Settle halfway up snaps the image back
                    // to 0 before rising.
                    downAnim.cancel()
                    if (!upAnim.isRunning) upAnim.start()
                }
                State.Settle -> {
                    upAnim.cancel()
                    if (!downAnim.isRunning) downAnim.start()
                }
            }
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Shifts the whole pin up by half its height. For example, a height of 120 gives -60,
        // putting the bottom edge where the view's centre was; integer division makes 121 also
        // give -60.
        translationY = -(measuredHeight / 2).toFloat()
    }

    enum class State {
        Dragging,
        Settle
    }
}

/*
 * A FrameLayout that shows a message line with an optional second line, starting hidden and
 * animating in and out. show sets both texts, cancels any running slide and pending auto-hide, and
 * then slides the view down from 16dp above while fading it in. When a lifecycle owner is found
 * and the duration is positive, show schedules hide on that owner's scope. hide snaps the view to
 * its shown state, then slides it up while fading it out. It marks the view gone when the fade
 * ends and calls the optional callback when the slide ends. Detaching from the window cancels the
 * pending hide and runs hide.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewPropertyAnimator
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.yandex.bank.core.design.animation.animateAlpha
import com.yandex.bank.core.design.animation.animateTranslationY
import com.yandex.bank.core.design.animation.fadeInAndShow
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.SnackbarBinding
import dimens.dpToPx
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R

public class SnackbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs, 0) {

    private val binding: SnackbarBinding
    private val interpolator: Interpolator
    private var currentAnimator: ViewPropertyAnimator? = null
    /** The pending hide of the shown message. */
    var job: Job? = null

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.bank_sdk_layout_snackbar_deprecated, this, false)
            .also(::addView)

        val description = view.findViewById<TextView>(R.id.description)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.description)))
        val text = view.findViewById<TextView>(R.id.text)
            ?: throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.text)))
        // The inflated root must be a ConstraintLayout, or this cast throws.
        binding = SnackbarBinding(view as ConstraintLayout, description, text)
        interpolator = AnimationUtils.loadInterpolator(context, R.anim.bank_sdk_default_interpolator)
        // The view stays gone until the first show call.
        isGone = true
    }

    public fun show(text: Text, description: Text = Text.Empty.EMPTY, duration: Long = 4000L) {
        binding.text.text = text.toCharSequence(context)
        binding.description.apply {
            // With the default Text.Empty.EMPTY, the second line is hidden.
            isVisible = description !is Text.Empty
            this.text = description.toCharSequence(this@SnackbarView.context)
        }
        // Cancelling first stops an earlier message's slide or scheduled hide from acting on this
        // new message.
        currentAnimator?.cancel()
        job?.cancel()
        job = null
        // This is the starting state: transparent and 16dp above the resting position.
        alpha = 0f
        translationY = (-16).dpToPx.toFloat()
        val fadeIn = fadeInAndShow(this).apply {
            this.duration = 200
            startDelay = 50
            interpolator = this@SnackbarView.interpolator
        }
        val translation = animateTranslationY(this, 0f).apply {
            this.duration = 250
            interpolator = this@SnackbarView.interpolator
        }
        // The fade starts together with the slide.
        translation.withStartAction { fadeIn.start() }
        // It is kept so the next show or hide can cancel it.
        currentAnimator = translation
        translation.start()
        // Without a lifecycle owner, no auto-hide is scheduled, and the message stays until hide
        // is called.
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        // A duration of zero or less keeps the message shown until hide is called.
        if (duration <= 0) return
        // With the default 4000, hide starts 4 s after show unless another show or a detach
        // cancels it.
        job = scope.launch {
            delay(duration)
            hide()
        }
    }

    public fun hide(onDismiss: (() -> Unit)? = null) {
        currentAnimator?.cancel()
        // Resetting to the shown state makes hide animate from the resting position, even if show
        // was interrupted partway.
        alpha = 1f
        translationY = 0.dpToPx.toFloat()
        // Gone is set only after the fade finishes, so the view stays laid out while it fades.
        val fadeOut = animateAlpha(this, 0f).withEndAction {
            isGone = true
        }.apply {
            duration = 200
            startDelay = 50
            interpolator = this@SnackbarView.interpolator
        }
        val translation = animateTranslationY(this, (-16).dpToPx.toFloat()).apply {
            duration = 250
            interpolator = this@SnackbarView.interpolator
        }
        // onDismiss, when given, runs when the upward slide ends.
        translation.withStartAction { fadeOut.start() }.withEndAction(onDismiss)
        currentAnimator = translation
        translation.start()
    }

    override fun onDetachedFromWindow() {
        job?.cancel()
        job = null
        // hide is started here so the view ends up gone after detaching.
        hide()
        super.onDetachedFromWindow()
    }
}

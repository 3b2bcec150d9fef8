/*
 * Draws a linear-gradient band that slides across the bounds while a ValueAnimator runs from 0 to
 * 1, and each animation frame invalidates the drawable. Setting shimmerArgs rebuilds the blend
 * mode, shader and animator. A bounds change resizes the drawn rect and shader, and it starts the
 * animation when autoStart is set. Each pass runs once, then a listener restarts it after the
 * configured start delay. A cancel stops that loop and replaces the animator with a fresh, idle
 * one.
 */
package com.yandex.bank.widgets.common.shimmer

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.animation.AnimationUtils
import com.yandex.bank.core.design.animation.DesignAnimatorListener
import ru.yandex.mobile.gasstations.R
import shimmer.ShimmerArgs

internal class ShimmerDrawable(
    context: Context
) : Drawable() {

    private val defaultInterpolator by lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadInterpolator(
            context,
            R.anim.bank_sdk_default_interpolator
        )
    }

    private val paint = Paint().apply {
        isAntiAlias = true
    }

    var shimmerArgs: ShimmerArgs = ShimmerArgs(context)
        set(value) {
            field = value

            // Inverted args cut the gradient out of what lies beneath (DST_OUT); otherwise the
            // gradient is painted only where underlying pixels already exist (SRC_ATOP).
            paint.xfermode = PorterDuffXfermode(
                if (value.inverted) {
                    PorterDuff.Mode.DST_OUT
                } else {
                    PorterDuff.Mode.SRC_ATOP
                }
            )

            updateShader()
            recreateAnimator()
            invalidateSelf()
        }

    private val shimmerRect = Rect()
    private val matrix = Matrix()
    private var animator: ValueAnimator? = null

    private val updateListener = ValueAnimator.AnimatorUpdateListener {
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        // ignore
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // ignore
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The rect is twice the bounds width so the band can start fully off to the left; for
        // example, bounds of 100x40 give a 200x40 rect.
        shimmerRect.set(
            ZERO_VALUE,
            ZERO_VALUE,
            ZERO_VALUE + bounds.width() * 2,
            ZERO_VALUE + bounds.height()
        )

        updateShader()
        if (shimmerArgs.autoStart) {
            startAnimation()
        }
    }

    fun startAnimation() {
        // Nothing happens without a host callback, when the animator is already started, or when
        // no animator exists yet; the first start has no delay.
        if (animator?.isStarted != true && callback != null) {
            animator?.startDelay = ZERO_VALUE.toLong()
            animator?.start()
        }
    }

    fun cancelAnimation() {
        animator?.cancel()
    }

    fun updateShader() {
        if (bounds.isEmpty) {
            return
        }

        // A non-positive gradientWidth falls back to the shimmer rect width, which is twice the
        // bounds width.
        val gradientWidth = shimmerArgs.gradientWidth.toFloat().takeIf {
            it > 0F
        } ?: shimmerRect.width().toFloat()

        val x1 = 0f
        val y1 = 0f
        val x2 = gradientWidth
        val y2 = 0f

        val shader = LinearGradient(
            x1,
            y1,
            x2,
            y2,
            shimmerArgs.colors,
            shimmerArgs.positions,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
    }

    fun recreateAnimator() {
        // The started state carries over, so an animation that was running keeps running under the
        // new duration.
        val running = animator?.isStarted ?: false
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            // Each run is a single pass; the repeats come from the end listener restarting it.
            repeatCount = ZERO_VALUE
            duration = shimmerArgs.duration
            addUpdateListener(updateListener)
            interpolator = defaultInterpolator
            addListener(ShimmerAnimatorListener())
            if (running) {
                start()
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn until updateShader has run with non-empty bounds.
        val shader = paint.shader ?: return

        val scale = shimmerRect.width().toFloat()
        // The offset moves from -scale to the bounds width. For example, a width of 100 gives a
        // scale of 200, so the offset is -200 at fraction 0, -50 at 0.5 and 100 at 1.
        val delta = -scale + (animator?.animatedFraction ?: 0f) *
            (bounds.width() + scale)

        matrix.reset()
        matrix.postTranslate(delta, 0f)
        shader.setLocalMatrix(matrix)

        canvas.drawRect(shimmerRect, paint)
    }

    private inner class ShimmerAnimatorListener : DesignAnimatorListener() {
        private var canceled = false

        override fun onAnimationStart(animation: Animator?) {
            canceled = false
        }

        override fun onAnimationEnd(animation: Animator?) {
            // After each natural end the animation restarts with shimmerArgs.startDelay and loops
            // until it is canceled.
            if (canceled.not()) {
                animation?.startDelay = shimmerArgs.startDelay
                animation?.start()
            }
        }

        /**
         * The canceled animator is dropped and an unstarted one is built, so a later
         * startAnimation can begin again.
         */
        override fun onAnimationCancel(animation: Animator?) {
            canceled = true
            animator = null
            recreateAnimator()
            invalidateSelf()
        }
    }

    companion object {
        const val ZERO_VALUE = 0
    }
}

/*
 * Fades list items in when added and out when removed, while changes and moves finish at once with
 * no animation. animateAlpha starts every fade directly and records its animator in a map keyed by
 * item view. That map backs isRunning, endAnimation and endAnimations, and the animator listener
 * removes each entry and reports the holder finished. Since nothing is queued,
 * runPendingAnimations has no work.
 */
package com.yandex.bank.core.transfer.utils.adapter

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.SimpleItemAnimator
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode
import ru.yandex.mobile.gasstations.R

class TransferPhoneItemAnimator(context: Context) : SimpleItemAnimator() {

    /**
     * Holds at most one animator per item view, and an entry lives only while its animation runs.
     */
    private val activeAnimators = ConcurrentHashMap<View, Animator>()
    /**
     * Loaded on first use without synchronization, so it assumes calls come from one thread.
     */
    private val defaultInterpolator = lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadInterpolator(context, R.anim.bank_sdk_default_interpolator)
    }

    init {
        addDuration = 200
        removeDuration = 200
        supportsChangeAnimations = false
    }

    /**
     * Fades start inside the animate methods, so no animations are pending here.
     */
    override fun runPendingAnimations() = Unit

    override fun animateAdd(holder: ViewHolder): Boolean {
        holder.itemView.alpha = 0f
        // The delay staggers rows by position, for example position 3 waits 200 + 20 * 3 = 260 ms.
        animateAlpha(holder, 1f, removeDuration + 20 * holder.absoluteAdapterPosition)
        // Returning false means no later runPendingAnimations call is requested.
        return false
    }

    override fun animateChange(
        oldHolder: ViewHolder?,
        newHolder: ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        // Both holders are reported finished right away, so a change shows no animation.
        oldHolder?.let { dispatchAnimationFinished(it) }
        newHolder?.let { dispatchAnimationFinished(it) }
        return false
    }

    override fun animateMove(
        holder: ViewHolder,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean {
        // The item jumps to its new place and is reported finished right away.
        dispatchAnimationFinished(holder)
        return false
    }

    override fun animateRemove(holder: ViewHolder): Boolean {
        // Fades from the current alpha to 0 with no delay.
        animateAlpha(holder, 0f)
        return false
    }

    override fun endAnimation(item: ViewHolder) {
        activeAnimators[item.itemView]?.let {
            it.end()
            activeAnimators.remove(item.itemView)
        }
    }

    override fun endAnimations() {
        // Ending an animator runs its listener, which removes map entries during this loop;
        // ConcurrentHashMap iteration tolerates that.
        activeAnimators.entries.forEach {
            it.value.end()
        }
        activeAnimators.clear()
    }

    override fun isRunning(): Boolean {
        return activeAnimators.isNotEmpty()
    }

    private fun animateAlpha(holder: ViewHolder, targetAlpha: Float, delay: Long = 0L) {
        val itemView = holder.itemView.apply {
            // Cancels any fade still running on this view before a new one starts.
            activeAnimators[this]?.cancel()
        }
        val animation = ValueAnimator.ofFloat(itemView.alpha, targetAlpha).apply {
            // Adds and removes both use addDuration, which is 200 ms.
            duration = addDuration
            startDelay = delay
            interpolator = defaultInterpolator.value
            addUpdateListener { itemView.alpha = it.animatedValue as Float }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    dispatchAnimationFinished(holder)
                    activeAnimators.remove(itemView)
                    // Alpha is reset to 1 so a reused view is visible whatever fade was last
                    // applied.
                    itemView.alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator) {
                    dispatchAnimationFinished(holder)
                    activeAnimators.remove(itemView)
                    itemView.alpha = 1f
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        animation.start()
        // Registered after start, so isRunning stays true until the listener removes it.
        activeAnimators[itemView] = animation
    }
}

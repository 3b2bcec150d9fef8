/*
 * Shows a short message in a popup window placed at an anchor view's screen position, and
 * dismisses it on a swipe or after a timeout. The companion's show builds a SnackBar, opens its
 * PopupWindow, replaces any earlier snackbar, fills the three-page pager, runs the entry animation
 * and then starts the dismiss timer. The timer is a coroutine in the anchor's lifecycle scope, and
 * the page callbacks cancel and restart it around swipes. hide runs the exit animation and, when
 * that ends, calls onDismiss, which closes the popup window. The companion's instance field is the
 * only state shared between snackbars.
 */
package com.yandex.bank.widgets.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.design.animation.animateTranslationY
import com.yandex.bank.core.design.animation.fadeInAndShow
import com.yandex.bank.core.design.animation.fadeOutAndGone
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.BankSdkLayoutSnackbarContentBinding
import dimens.dpToPx
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import viewext.context

/**
 * The class has no (Context, AttributeSet) constructor, so it cannot be inflated from XML and is
 * built in code, as show does.
 */
@SuppressLint("ViewConstructor")
internal class SnackBar(
    context: Context,
    listener: View.OnTouchListener,
    private val lifecycleScope: LifecycleCoroutineScope?
) : FrameLayout(context) {

    /**
     * Items are typed Any, and each delegate picks the item type it renders: SnackBarContent or
     * SnackBarEmpty.
     */
    private val adapter = ListDelegationAdapter<List<Any>>(
        snackBarContentDelegate(listener),
        snackBarEmptyDelegate()
    )

    // The content page sits between two empty pages, so swiping it away in either direction dismisses it
    private val pager = ViewPager2(context).also {
        it.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        it.adapter = adapter
        it.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrollStateChanged(state: Int) {
                // Any scroll state change cancels the timer, so the snackbar never auto-dismisses
                // while the user is dragging it.
                dismissJob?.cancel()
                // The timer restarts only when the pager settles back on the content page, giving
                // the full duration again after an aborted swipe.
                if (state == ViewPager2.SCROLL_STATE_IDLE && it.currentItem == 1) {
                    dismissWithDelay()
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // An offset of 0 at position 0 or 2 means the pager has settled on an empty page,
                // so the snackbar hides at once. Settling on index 1, as setCurrentItem(1, false)
                // in show does, must not hide it.
                if (positionOffset == 0f && position != 1) {
                    dismissJob?.cancel()
                    hide()
                }
            }

        })
    }

    private val interpolator = AnimationUtils.loadInterpolator(
        context, R.anim.bank_sdk_default_interpolator
    )
    /**
     * Holds the running show or hide translation, which is cancelled before a new one starts so
     * the two never fight over translationY.
     */
    private var animator: ViewPropertyAnimator? = null
    private var dismissJob: Job? = null
    /**
     * Set by show. Default dismisses after 4000 ms, so hide starts 4 s after showing, or 4 s after
     * the last swipe returned to the content page.
     */
    private var duration: Duration = Duration.Default

    /**
     * Set by show to dispose the lifecycle completion handle and dismiss the popup window.
     */
    private var onDismiss: (() -> Unit)? = null

    init {
        addView(pager)
        // The view starts GONE until show runs its entry animation.
        visibility = GONE
    }

    private fun dismissWithDelay() {
        val durationMillis = duration.durationMillis
        // A duration of 0, as with Custom(0), turns auto-dismiss off. If there is no lifecycle
        // scope, no timer is started either.
        if (durationMillis == 0L) return
        dismissJob = lifecycleScope?.launch {
            delay(duration.durationMillis)
            hide()
        }
    }

    private fun hide() {
        animator?.cancel()
        // Resetting alpha and translation means the exit always starts from the resting pose, even
        // if it cuts an entry animation short.
        alpha = 1f
        translationY = 0.dpToPx.toFloat()
        val fadeOut = fadeOutAndGone(this)
        fadeOut.duration = 200L
        fadeOut.startDelay = 50L
        fadeOut.interpolator = interpolator
        val translation = animateTranslationY(
            this,
            (-16).dpToPx.toFloat(),
        )
        translation.duration = 250L
        translation.interpolator = interpolator
        // The view slides up 16 dp over 250 ms, while the fade runs 200 ms after a 50 ms delay, so
        // both end together at 250 ms.
        translation
            .withStartAction {
                fadeOut.start()
            }
            .withEndAction {
                onDismiss?.invoke()
                // The check is against this, so an older snackbar finishing late never clears a
                // newer instance.
                if (instance == this) {
                    instance = null
                }
            }
        animator = translation
        translation.start()
        // Clearing it right away, not only at animation end, keeps a show made during the exit
        // from treating this snackbar as the current one.
        if (instance == this) {
            instance = null
        }
    }

    override fun onDetachedFromWindow() {
        dismissJob?.cancel()
        dismissJob = null
        hide()
        super.onDetachedFromWindow()
    }

    companion object {

        /**
         * Tracks at most one current snackbar, so that a new show can remove the previous one.
         */
        private var instance: SnackBar? = null

        fun show(
            activity: Activity,
            text: Text,
            description: Text = Text.Empty.EMPTY,
            duration: Duration = Duration.Default
        ): SnackBar {
            // The activity's layout must contain the bankSdkSnackbarAnchor view, whose on-screen
            // coordinates become the popup's position.
            val anchor = activity.findViewById<View>(R.id.bankSdkSnackbarAnchor)
            val anchorPosition = IntArray(2)
            anchor.getLocationOnScreen(anchorPosition)

            // Null when the anchor has no view-tree lifecycle owner. Then neither the timer nor
            // the completion hook is set up.
            val lifecycleScope = anchor.findViewTreeLifecycleOwner()?.lifecycleScope

            val snackbar = SnackBar(
                anchor.context,
                LocationTouchListener(anchorPosition, activity),
                lifecycleScope
            ).also {
                it.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            }
            // When the lifecycle scope's job completes, the snackbar hides and its window closes.
            val completionHandle = lifecycleScope?.coroutineContext?.job?.invokeOnCompletion {
                snackbar.dismissJob?.cancel()
                snackbar.dismissJob = null
                snackbar.hide()
            }
            val window =
                PopupWindow(
                    snackbar,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    showAtLocation(anchor, Gravity.NO_GRAVITY, anchorPosition[0], anchorPosition[1])
                }
            // The previous snackbar is made invisible here and its window is dismissed right away.
            instance?.visibility = View.INVISIBLE
            instance?.onDismiss?.invoke()
            instance = snackbar
            snackbar.duration = duration
            snackbar.onDismiss = {
                completionHandle?.dispose()
                window.dismiss()
            }
            snackbar.adapter.items = listOf(
                SnackBarEmpty,
                SnackBarContent(text, description),
                SnackBarEmpty
            )
            snackbar.adapter.notifyDataSetChanged()
            // Jumps without animation to the content page, between the two empty pages.
            snackbar.pager.setCurrentItem(1, false)
            snackbar.animator?.cancel()
            // Entry mirrors hide: it starts 16 dp above with alpha 0 and slides down over 250 ms,
            // fading in over 200 ms after 50 ms.
            snackbar.alpha = 0f
            snackbar.translationY = (-16).dpToPx.toFloat()
            val fadeIn = fadeInAndShow(snackbar)
            fadeIn.duration = 200L
            fadeIn.startDelay = 50L
            fadeIn.interpolator = snackbar.interpolator
            val translation = animateTranslationY(snackbar, 0f)
            translation.duration = 250L
            translation.interpolator = snackbar.interpolator
            translation.withStartAction {
                fadeIn.start()
            }
            snackbar.animator = translation
            translation.start()

            // Posted so the announcement runs after the current setup, in the same order the text
            // and description are shown.
            snackbar.post {
                snackbar.announceForAccessibility(text.toCharSequence(snackbar.context))
                if (description !is Text.Empty) {
                    snackbar.announceForAccessibility(description.toCharSequence(snackbar.context))
                }
            }
            snackbar.dismissWithDelay()

            return snackbar
        }
    }

    /**
     * Inside this class, Long names the nested object, so the primitive type has to be written
     * kotlin.Long.
     */
    sealed class Duration(val durationMillis: kotlin.Long) {

        object Default : Duration(durationMillis = 4000L)

        object Long : Duration(durationMillis = 6000L)

        class Custom(durationMillis: kotlin.Long) : Duration(durationMillis)
    }
}

/**
 * The touch listener is set once, when the view is created, not on each bind. The description view
 * is hidden when it is Text.Empty.
 */
private fun snackBarContentDelegate(backroundTouchListener: View.OnTouchListener) =
    adapterDelegateViewBinding<SnackBarContent, Any, BankSdkLayoutSnackbarContentBinding>(
        { inflater, parent -> BankSdkLayoutSnackbarContentBinding.inflate(inflater, parent, false) }
    ) {
        binding.background.setOnTouchListener(backroundTouchListener)
        bind {
            binding.text.text = item.text.toCharSequence(binding.context)
            binding.description.isVisible = item.description !is Text.Empty
            binding.description.text = item.description.toCharSequence(binding.context)
        }
    }

/**
 * Empty pages bind nothing and serve only as swipe targets.
 */
private fun snackBarEmptyDelegate() =
    adapterDelegateViewBinding<SnackBarEmpty, Any, SnackBarEmptyBinding>(
        { _, parent -> SnackBarEmptyBinding(parent) }
    ) {}

/*
 * Binds the child views of a silent-payment loading view, fills them from a content object and
 * animates the change. Each child is looked up only on first use, so a wrong id or type fails
 * there rather than at construction. `showContent` calls `playTransition` first and then changes
 * visibility and text, which lets the started transition animate those changes.
 * `setContentVisible` toggles the five text views and leaves the progress bar as it is.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.transition.AutoTransition
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import ru.yandex.mobile.gasstations.R
import silentpayment.SilentPaymentLoadingContent

internal class SilentPaymentLoadingViewController(private val view: SilentPaymentLoadingView) {

    // Each binding fails with the property in the message when the view has an unexpected type.
    private val progressBar: ProgressBar by lazy {
        try {
            view.findViewById<View>(R.id.silent_loading_progress_bar) as ProgressBar
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for ${::progressBar}", e)
        }
    }
    private val titleTextView: TextView by lazy {
        try {
            view.findViewById<View>(R.id.silent_loading_title_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for ${::titleTextView}", e)
        }
    }
    private val offerNameTextView: TextView by lazy {
        try {
            view.findViewById<View>(R.id.silent_loading_offer_name_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for ${::offerNameTextView}", e)
        }
    }
    private val firstPaymentTextView: TextView by lazy {
        try {
            view.findViewById<View>(R.id.silent_loading_first_payment_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for ${::firstPaymentTextView}", e)
        }
    }
    private val nextPaymentTextView: TextView by lazy {
        try {
            view.findViewById<View>(R.id.silent_loading_next_payment_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for ${::nextPaymentTextView}", e)
        }
    }
    private val footerTextView: TextView by lazy {
        try {
            view.findViewById<View>(R.id.silent_loading_footer_text) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for ${::footerTextView}", e)
        }
    }

    public fun playTransition() {
        // With no `ViewGroup` parent there is nothing to animate in, so this returns early; the
        // visibility and text changes made afterwards still apply, just without animation.
        val viewGroup = view.parent as? ViewGroup ?: return
        // The fade targets only the root view, so it covers the root going from hidden to
        // `VISIBLE` in `showContent`.
        val contentTransition = Fade().apply {
            setDuration(300L)
            addTarget(view)
        }
        // `AutoTransition` fades and moves the children, which covers their switch between `GONE`
        // and `VISIBLE` and the layout shift that follows.
        val subviewsTransition = AutoTransition().apply {
            setDuration(300L)
            addTarget(progressBar)
            addTarget(titleTextView)
            addTarget(offerNameTextView)
            addTarget(firstPaymentTextView)
            addTarget(nextPaymentTextView)
            addTarget(footerTextView)
        }
        // `beginDelayedTransition` records the current state of the parent now and animates to
        // whatever state is set before the next frame, so it must run before any property changes.
        TransitionManager.beginDelayedTransition(viewGroup, TransitionSet().apply {
            addTransition(contentTransition)
            addTransition(subviewsTransition)
        })
    }

    public fun setContentVisible(visible: Boolean) {
        // `GONE` rather than `INVISIBLE`, so hidden texts take no space and the layout shrinks
        // around the progress bar.
        titleTextView.visibility = if (visible) View.VISIBLE else View.GONE
        offerNameTextView.visibility = if (visible) View.VISIBLE else View.GONE
        firstPaymentTextView.visibility = if (visible) View.VISIBLE else View.GONE
        nextPaymentTextView.visibility = if (visible) View.VISIBLE else View.GONE
        footerTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    public fun showContent(content: SilentPaymentLoadingContent) {
        // The transition has to start before the visibility and text updates below, or they would
        // take effect without animation.
        playTransition()
        view.visibility = View.VISIBLE

        setContentVisible(visible = true)

        // The texts are set in the same frame as the visibility change, so the captured transition
        // also covers any resize the new text causes.
        titleTextView.text = content.title
        offerNameTextView.text = content.offerName
        firstPaymentTextView.text = content.firstPayment
        nextPaymentTextView.text = content.nextPayment
        footerTextView.text = content.footer
    }
}

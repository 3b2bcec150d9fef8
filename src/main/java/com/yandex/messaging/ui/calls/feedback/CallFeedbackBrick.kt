/*
 * A post-call rating screen. The constructor inflates the layout, looks up its views and routes
 * the close, refuse and send buttons to the navigation delegate. A rating from the RatingView is
 * stored, reveals the comment field and send button, and switches between two groups of views.
 * onBrickCreate subscribes to the avatar loader for chatRequest to fill in the name and both
 * avatars, and onBrickDestroy closes that subscription. Sending passes the call id from saved
 * state, the stored rating and the comment text to the reasons picker brick, then navigates away.
 */
package com.yandex.messaging.ui.calls.feedback

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.d_2
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.ui.calls.ChatTarget
import display.AvatarLoader
import insets.InsetsHandler
import logging.ErrorLogger
import ru.yandex.mobile.gasstations.R

class CallFeedbackBrick(
    activity: Activity,
    navigationDelegate: NavigationDelegate,
    savedInstanceState: Bundle?,
    private val chatRequest: ChatRequest,
    private val chatTarget: ChatTarget,
    private val displayChatObservable: AvatarLoader,
    private val reasonsController: FeedbackReasonsPickerBrick
) : Brick() {

    /**
     * Null when there is no saved bundle or no "Call.CALL_GUID" key; it is still passed as is to
     * reportFeedback.
     */
    private val callGuid: String?
    private val container: View
    private val remoteUserAvatar: ImageView
    private val smallRemoteUserAvatar: ImageView
    private val remoteUserName: TextView
    private val feedbackDetailsMessage: EditText
    private val feedbackWarning: TextView
    private val refuseButton: Button
    private val sendButton: Button

    /**
     * Shown when a rating falls on the low side of the check in RatingChangeListener; the reasons
     * slot is one of them.
     */
    private val lowRatingViews: List<View>
    /**
     * Shown on the high side of the same check and hidden on the low side, so exactly one group is
     * visible after any rating.
     */
    private val highRatingViews: List<View>

    /**
     * Set in onBrickCreate and closed and cleared in onBrickDestroy, so the loader stops updating
     * views after destruction.
     */
    private var displaySubscription: AvatarLoader.Subscription? = null
    /**
     * Stays null until the first rating callback; send only reports feedback once it is set.
     */
    private var rating: Int? = null

    init {
        d_2.l()
        callGuid = savedInstanceState?.getString("Call.CALL_GUID")

        ErrorLogger.assertNotNull(null, callGuid)

        val view = inflate(activity, R.layout.msg_b_call_feedback)
        container = view
        // The reasons brick's own view starts GONE; the rating handler later toggles the slot that
        // holds it, not this view.
        reasonsController.insertInto(view.findViewById<BrickSlotView>(R.id.call_feedback_reasons_brick_slot)).view.visibility = View.GONE

        remoteUserAvatar = container.findViewById(R.id.calls_remote_user_avatar)
        smallRemoteUserAvatar = container.findViewById(R.id.calls_small_remote_user_avatar)
        remoteUserName = container.findViewById(R.id.calls_remote_user_name)
        feedbackDetailsMessage = container.findViewById(R.id.calls_feedback_details_message)
        feedbackWarning = container.findViewById(R.id.calls_feedback_warning)
        lowRatingViews = listOf(
            R.id.feedback_title,
            R.id.calls_small_remote_user_avatar,
            R.id.call_feedback_reasons_brick_slot
        ).map { container.findViewById<View>(it) }
        highRatingViews = listOf(
            R.id.calls_remote_user_avatar,
            R.id.calls_remote_user_name,
            R.id.calls_status,
            R.id.feedback_hint
        ).map { container.findViewById<View>(it) }
        refuseButton = container.findViewById(R.id.calls_feedback_refuse)
        refuseButton.setOnClickListener {
            navigationDelegate.onNavigate()
        }
        sendButton = container.findViewById(R.id.calls_feedback_send)
        sendButton.setOnClickListener {
            d_2.l()
            // Copied to a local so the null check smart-casts; with no rating chosen, send just
            // navigates away.
            val feedback = rating
            if (feedback != null) {
                reasonsController.reportFeedback(this.callGuid, feedback, feedbackDetailsMessage.text.toString())
            }
            navigationDelegate.onNavigate()
        }
        val ratingView = container.findViewById<RatingView>(R.id.rating_view)
        ratingView.setOnRatingChangeListener(RatingChangeListener())
        container.findViewById<View>(R.id.feedback_close).setOnClickListener {
            navigationDelegate.onNavigate()
        }
        InsetsHandler(container)
    }

    override fun onBrickDestroy() {
        super.onBrickDestroy()
        displaySubscription?.close()
        displaySubscription = null
    }

    override fun onBrickCreate(savedInstanceState: Bundle?) {
        super.onBrickCreate(savedInstanceState)
        displaySubscription = displayChatObservable.subscribe(chatRequest) { displayData ->
            remoteUserName.text = displayData.name
            remoteUserAvatar.setImageDrawable(displayData.avatar)
            smallRemoteUserAvatar.setImageDrawable(displayData.avatar)
        }
    }

    override fun provideView(): View {
        return container
    }

    /**
     * Close, refuse and send all end in onNavigate, so this is the screen's only exit.
     */
    interface NavigationDelegate {
        fun onNavigate()
    }

    private inner class RatingChangeListener : Function1<Int, Unit> {
        override fun invoke(rating: Int) {
            this@CallFeedbackBrick.rating = rating
            showReasons()
            // True only when both reason lists are non-empty, whatever the name suggests.
            val hasLowRatingReasons =
                reasonsController.lowRatingReasons.isNotEmpty() &&
                    reasonsController.highRatingReasons.isNotEmpty()
            // Worked example: both lists non-empty and rating 3 gives false, so the low group
            // shows; rating 4, or either list empty, gives true and the high group shows.
            val showRemoteUserComponents = !hasLowRatingReasons || rating >= 4
            if (showRemoteUserComponents) {
                highRatingViews.forEach { it.visibility = View.VISIBLE }
                lowRatingViews.forEach { it.visibility = View.GONE }
            } else {
                highRatingViews.forEach { it.visibility = View.GONE }
                lowRatingViews.forEach { it.visibility = View.VISIBLE }
            }
        }

        /**
         * Swaps refuse for send; nothing in this class hides them again, so after the first rating
         * only send remains.
         */
        private fun showReasons() {
            d_2.l()
            feedbackDetailsMessage.visibility = View.VISIBLE
            feedbackWarning.visibility = View.VISIBLE
            sendButton.visibility = View.VISIBLE
            refuseButton.visibility = View.GONE
        }
    }
}

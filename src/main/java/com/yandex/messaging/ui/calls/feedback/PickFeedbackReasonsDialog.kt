/*
 * A bottom sheet that lists every reason and lets the user toggle any of them. It works on its own
 * copy of the initial selection, which the adapter and the toggle listener share and change in
 * place. The done button only hands that set to the listener passed in.
 */
package com.yandex.messaging.ui.calls.feedback

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.yandex.messaging.internal.entities.feedback.CallFeedbackReason
import reasons.FeedbackReasonsAdapter
import ru.yandex.mobile.gasstations.R

class PickFeedbackReasonsDialog(
    context: Context,
    allReasons: List<CallFeedbackReason>,
    selectedReasons: Set<CallFeedbackReason>,
    showBelowListener: Function1<Set<CallFeedbackReason>, Unit>
) : BottomSheetDialog(context, R.style.Messaging_Theme_BottomSheetDialog) {

    /**
     * Copied so toggles never change the caller's set; the same mutable instance goes to the
     * adapter and to the done callback.
     */
    val selectedReasons: MutableSet<CallFeedbackReason> = selectedReasons.toMutableSet()

    init {
        setContentView(R.layout.msg_d_call_feedback_reasons)
        val recyclerView = findViewById<RecyclerView>(R.id.all_reasons_list)!!
        recyclerView.adapter = FeedbackReasonsAdapter(context, allReasons, this.selectedReasons, ReasonToggleListener())
        val doneButton = findViewById<View>(R.id.done)!!
        doneButton.setOnClickListener {
            showBelowListener(this.selectedReasons)
        }
    }

    private inner class ReasonToggleListener : Function1<CallFeedbackReason, Unit> {
        override fun invoke(reason: CallFeedbackReason) {
            // Flips membership, so two taps on the same reason leave the selection unchanged.
            if (selectedReasons.contains(reason)) {
                selectedReasons.remove(reason)
            } else {
                selectedReasons.add(reason)
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}

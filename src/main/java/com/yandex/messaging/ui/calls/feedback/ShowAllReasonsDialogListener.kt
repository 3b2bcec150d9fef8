/*
 * Applies a selection from the all-reasons dialog back to the picker. It replaces both of the
 * picker's selected sets, marks each reason view as selected or not, and refreshes the count
 * label.
 */
package com.yandex.messaging.ui.calls.feedback

import com.yandex.messaging.internal.entities.feedback.CallFeedbackReason

internal class ShowAllReasonsDialogListener(
    private val picker: FeedbackReasonsPickerBrick
) : Function1<Set<CallFeedbackReason>, Unit> {

    override fun invoke(selectedReasons: Set<CallFeedbackReason>) {
        val mySelectedReasonsLowRating = picker.selectedLowRatingReasons
        mySelectedReasonsLowRating.clear()
        // Reasons in neither list are dropped, and a reason in both lists lands in both sets.
        mySelectedReasonsLowRating.addAll(selectedReasons.filter(picker.lowRatingReasons::contains))
        val mySelectedReasonsHighRating = picker.selectedHighRatingReasons
        mySelectedReasonsHighRating.clear()
        mySelectedReasonsHighRating.addAll(selectedReasons.filter(picker.highRatingReasons::contains))

        picker.allReasons.forEach { reason ->
            val view = picker.reasonViews[reason] ?: return@forEach
            view.setSelected(
                (picker.selectedLowRatingReasons + picker.selectedHighRatingReasons).contains(reason)
            )
        }
        // The union removes duplicates. Worked example: low {a} and high {a, b}, both in
        // allReasons, give 2, so the label shows as selected; a count of 0 clears it.
        val selectedCount = (picker.selectedLowRatingReasons + picker.selectedHighRatingReasons)
            .intersect(picker.allReasons)
            .size
        picker.selectedCountText.text = picker.formatSelectedCount(selectedCount)
        picker.selectedCountText.setSelected(selectedCount != 0)
    }
}

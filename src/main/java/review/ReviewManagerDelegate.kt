package review

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Runs the store's in-app review over [activity]: once the review flow is requested, a granted
 * request launches it, and the state tells when it was shown or failed.
 */
class ReviewManagerDelegate(val reviewManager: ReviewManager, private val activity: Activity) {

    enum class State { Requested, Shown, Failed }

    private val mutableState = MutableStateFlow(State.Requested)
    val stateFlow: StateFlow<State> = mutableState

    fun onReviewFlowRequested(task: Task<ReviewInfo>) {
        if (!task.isSuccessful) {
            mutableState.value = State.Failed
            return
        }
        reviewManager.launchReviewFlow(activity, task.result!!).addOnCompleteListener { launched ->
            mutableState.value = if (launched.isSuccessful) State.Shown else State.Failed
        }
    }
}

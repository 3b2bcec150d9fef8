package activityresult

import android.content.Intent

/** How a started activity answered: [status] and its [data]. */
class ResultData(val status: ResultCode, val data: Intent?)

sealed class ResultCode(val code: Int) {
    object Ok : ResultCode(android.app.Activity.RESULT_OK)
    object Canceled : ResultCode(android.app.Activity.RESULT_CANCELED)
    class Other(code: Int) : ResultCode(code)
}

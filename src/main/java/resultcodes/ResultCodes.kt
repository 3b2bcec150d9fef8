package resultcodes

import android.app.Activity
import com.yandex.passport.api.DeleteForeverResult
import com.yandex.passport.api.PassportActionResult

/** The result code a screen ends with. */
class ActivityResultCode(val code: Int)

/** A finished action is OK, a closed one cancelled; any other end is the challenge screens' failure code, 6. */
fun toActivityResult(result: PassportActionResult) = ActivityResultCode(
    when (result) {
        DeleteForeverResult.Finished -> Activity.RESULT_OK
        DeleteForeverResult.Closed -> Activity.RESULT_CANCELED
        else -> 6
    }
)

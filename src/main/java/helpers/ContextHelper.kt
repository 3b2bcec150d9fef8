/*
 * Turns a sign-in result into an activity result, and finishes an activity with such a result
 * through FlowResultHelper.
 */
package helpers

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.yandex.passport.api.AuthorizationResult
import com.yandex.passport.internal.impl.PassportUiContracts
import flowresult.FlowResultHelper

object ContextHelper {
    fun finishWithResult(activity: Activity, result: ActivityResult) = FlowResultHelper.deliver(activity, result)

    /**
     * The when covers every result kind, and both failure kinds share one code. For example,
     * Success(uid) gives RESULT_OK with the uid bundle.
     */
    fun toActivityResult(result: AuthorizationResult): ActivityResult = when (result) {
        is AuthorizationResult.Success -> ActivityResult(Activity.RESULT_OK, Intent().putExtras(PassportUiContracts.uidBundle(result.uid)))
        // A cancel carries no data intent.
        AuthorizationResult.Cancelled -> ActivityResult(Activity.RESULT_CANCELED, null)
        is AuthorizationResult.Failed -> failed(result.exception)
        is AuthorizationResult.SdkConfigurationParam -> failed(result.exception)
    }

    /**
     * The exception travels as a Serializable extra under "exception", next to the
     * FlowResultHelper failure code.
     */
    private fun failed(exception: Throwable) = ActivityResult(FlowResultHelper.RESULT_FAILED, Intent().putExtra("exception", exception))
}

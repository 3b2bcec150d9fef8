/*
 * Turns a Passport flow's outcome into an ActivityResult and hands it back from an activity. A
 * login carries RESULT_OK with the uid bundle, name, email, login action and additional data; a
 * failure carries RESULT_FAILED with the exception. Callers run convert, then deliver.
 */
package flowresult

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.yandex.passport.api.PassportFlowResult
import com.yandex.passport.internal.impl.PassportUiContracts

/** The activity result that hands a flow's outcome to the SDK's contracts. */
object FlowResultHelper {
    /**
     * Differs from the platform's RESULT_OK and RESULT_CANCELED, so a failure can be told apart
     * from both.
     */
    const val RESULT_FAILED = 13

    fun convert(result: PassportFlowResult): ActivityResult = when (result) {
        is PassportFlowResult.LoggedIn -> ActivityResult(
            Activity.RESULT_OK,
            Intent().putExtras(PassportUiContracts.uidBundle(result.uid))
                .putExtra(PassportUiContracts.EXTRA_NAME, result.account.primaryDisplayName)
                .putExtra(PassportUiContracts.EXTRA_EMAIL, result.account.email)
                .putExtra(EXTRA_LOGIN_ACTION, result.loginAction.name)
                .putExtra(EXTRA_ADDITIONAL_DATA, result.additionalData),
        )
        is PassportFlowResult.Failed -> ActivityResult(RESULT_FAILED, Intent().putExtra("exception", result.exception))
    }

    fun deliver(activity: Activity, result: ActivityResult) {
        // The result must be set before finish for the caller to receive it.
        activity.setResult(result.resultCode, result.data)
        activity.finish()
    }

    /**
     * Readers of these extras must use the same keys.
     */
    private const val EXTRA_LOGIN_ACTION = "passport-login-action"
    private const val EXTRA_ADDITIONAL_DATA = "passport-additional-data"
}

/*
 * Turns the user menu's outcome into an activity result that a caller can read back through fixed
 * extra keys. Both a finished URL and a menu action use RESULT_OK, so the caller tells them apart
 * by which extras are present.
 */
package results

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.yandex.passport.api.UserMenuResult
import flowresult.FlowResultHelper

/** The activity result that hands the user menu's outcome back. */
object ResultMapper {
    /**
     * Read together with EXTRA_COOKIES when the menu finished at a URL.
     */
    const val EXTRA_URL = "passport-url"
    const val EXTRA_COOKIES = "passport-cookies"
    /**
     * Read together with EXTRA_TARGET when the user picked a menu action.
     */
    const val EXTRA_ACTION = "passport-user-menu-action"
    const val EXTRA_TARGET = "passport-user-menu-target"

    fun toActivityResult(result: UserMenuResult): ActivityResult = when (result) {
        // A cancel carries no intent, so the receiver gets null data and has no extras to read.
        UserMenuResult.Cancelled -> ActivityResult(Activity.RESULT_CANCELED, null)
        is UserMenuResult.FinishUrl -> ActivityResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_URL, result.url).putExtra(EXTRA_COOKIES, result.cookies))
        is UserMenuResult.UserMenu -> ActivityResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ACTION, result.action).putExtra(EXTRA_TARGET, result.target))
        is UserMenuResult.Error -> ActivityResult(FlowResultHelper.RESULT_FAILED, Intent().putExtra("exception", result.throwable))
    }
}

package auth

import android.app.Activity
import destinations.AuthScreen
import ru.yandex.mobile.gasstations.view.login.AuthAction

/** Starts the app's sign-in for the messenger: the messenger follows the account that the app signs in. */
class AuthActivityStarter(private val activity: Activity) {
    /** [requestCode] and [origin] name the screen that asked. */
    fun authorizeNullable(requestCode: Int, origin: String) =
        activity.startActivityForResult(AuthScreen(AuthAction.Login).createIntent(activity), requestCode)
}

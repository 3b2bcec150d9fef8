package businessrouting

import androidx.fragment.app.FragmentActivity
import com.github.terrakok.cicerone.ResultListener
import destinations.OrderHistoryScreen
import navigation.RouterResumeCallback
import navigation.Screen
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryArguments
import ru.elranor.navigation.Router
import ru.yandex.mobile.gasstations.R

/** The router of the business account's screens. */
class BusinessAccountRouter : Router() {
    fun navigate(screen: Screen) = navigateTo(screen)
    fun route(screen: Screen) = navigateTo(screen)
    fun close() = exit()

    /** Listens once for the result sent under [key]. */
    fun listenResult(key: String, listener: ResultListener) = setResultListener(key, listener)

    /** Opens the order history of one user of the account, or of all of them ([userId] null). */
    fun selectUser(userId: String?) = navigateTo(OrderHistoryScreen(OrderHistoryArguments.User(userId)))
}

/** The business account activity's navigator: its screens go into the activity's fragment_container. */
class BusinessAccountResumeCallback(activity: FragmentActivity) : RouterResumeCallback(activity, R.id.fragment_container)

package screens

import android.content.Context
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.view.activities.ActionWebActivity

/** A web page with its title, shown by ActionWebActivity; its result comes back to the opening flow. */
class WebScreen(
    private val url: String?,
    private val title: String?,
    private val description: String? = null,
) : ActivityScreen {
    override fun createIntent(context: Context) = ActionWebActivity.createIntent(context, url, title ?: description)
}

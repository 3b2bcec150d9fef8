package screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.yandex.mobile.gasstations.view.info.InfoFragment

/** The info activity's first screen: the info list. */
fun MainScreenCommand() = FragmentScreen("InfoScreen") { InfoFragment() }

/** A link that another app opens (a browser, the app store). */
class ExternalLinkScreen(private val url: String) : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
}

/** The entries under an info item ("About the app"): the about screen, made by name as the manifest-free fragment is. */
fun SubMenuScreen(items: List<UserProfileInformation.Item>) = FragmentScreen("SubMenuScreen") { factory ->
    factory.instantiate(FragmentScreen::class.java.classLoader!!, "ru.yandex.mobile.gasstations.view.info.about.AboutAppFragment")
        .apply { arguments = bundleOf("KEY_ITEMS" to ArrayList(items)) }
}

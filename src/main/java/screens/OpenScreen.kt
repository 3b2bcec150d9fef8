package screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.github.terrakok.cicerone.androidx.ActivityScreen

/** Opens the app's own link [link] (yandexgasstations://…): the main screen handles it as a deep link. */
class OpenScreen(private val link: String) : ActivityScreen {
    override fun createIntent(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
}

/** The station map itself (a link to the host "index"): the main screen shows it, so nothing opens over it. */
object IndexScreen : com.github.terrakok.cicerone.Screen

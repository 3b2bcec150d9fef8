package screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.github.terrakok.cicerone.androidx.ActivityScreen

/** The plus home that a tap on the subscription badge opens, with the badge's link as its data. */
class PlusBadgeScreen(private val deeplink: String?) : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent()
        .setClassName(context, "ru.yandex.mobile.gasstations.view.plus.PlusHomeActivity")
        .setData(deeplink?.let(Uri::parse))
}

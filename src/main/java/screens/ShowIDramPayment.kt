package screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.github.terrakok.cicerone.androidx.ActivityScreen

/** The iDram wallet app, opened on an order's payment link. */
class ShowIDramPayment(private val url: String) : ActivityScreen {
    override fun createIntent(context: Context): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
}

package screens

import android.content.Context
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.view.views.support.SupportActivity
import ru.elranor.android.sdk.navigator.view.views.support.SupportChooserActivity

/** The support web form (SupportActivity) for an order, or for no order. */
class SupportFormScreen(private val orderId: String?) : ActivityScreen {
    override fun createIntent(context: Context): Intent =
        Intent(context, SupportActivity::class.java).putExtra("KEY_ORDER_ID", orderId)
}

/** The support chooser (the app's link yandexgasstations://support), as the side menu's support item opens it. */
class SupportScreen : ActivityScreen {
    override fun createIntent(context: Context): Intent = SupportChooserActivity.createIntent(context, null)
}

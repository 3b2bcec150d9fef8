package screens

import android.content.Context
import android.content.Intent
import com.github.terrakok.cicerone.androidx.ActivityScreen
import ru.elranor.android.sdk.navigator.view.views.support.SupportActivity

/** The support web form (SupportActivity) for an order, or for no order. */
class SupportFormScreen(private val orderId: String?) : ActivityScreen {
    override fun createIntent(context: Context): Intent =
        Intent(context, SupportActivity::class.java).putExtra("KEY_ORDER_ID", orderId)
}

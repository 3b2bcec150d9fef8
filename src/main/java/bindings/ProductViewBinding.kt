/*
 * Holds the views of one product card, found by id in the inflated layout, so callers reach the
 * card's title, balance, action button, card icon, alert, arrow and prize progress without their
 * own lookups. The only way to build it here is inflate, which makes the view tree first and then
 * passes its root and children to the constructor.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.feature.banners.api.view.PrizeProgressView
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.BankCardIconView
import com.yandex.bank.widgets.common.notifications.NotificationSmallView
import ru.yandex.mobile.gasstations.R

/** The views of a product card (layout bank_sdk_product_view). */
class ProductViewBinding(
    private val root: View,
    val productLayout: View,
    val productBackground: ImageView,
    val productIcon: ImageView,
    val productTitle: TextView,
    val productBalance: TextView,
    val productAction: BankButtonView,
    val bankCard: BankCardIconView,
    val productAlert: NotificationSmallView,
    val arrow: ImageView,
    val productPrize: PrizeProgressView,
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ProductViewBinding {
            // The attach flag is false here so that parent only supplies the layout params and the
            // next line decides on adding; with true, inflate would return parent instead of the
            // card's root, and root would be wrong.
            val view = inflater.inflate(R.layout.bank_sdk_product_view, parent, false)
            if (attachToParent) parent.addView(view)
            return ProductViewBinding(
                view,
                view.findViewById(R.id.productLayout),
                view.findViewById(R.id.productBackground),
                view.findViewById(R.id.productIcon),
                view.findViewById(R.id.productTitle),
                view.findViewById(R.id.productBalance),
                view.findViewById(R.id.productAction),
                view.findViewById(R.id.bankCard),
                view.findViewById(R.id.productAlert),
                view.findViewById(R.id.arrow),
                view.findViewById(R.id.productPrize),
            )
        }
    }
}

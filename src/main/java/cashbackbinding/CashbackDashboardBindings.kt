/*
 * Wraps the views of two cashback dashboard layouts as ViewBinding objects. The active item
 * binding keeps its root layout private and hands out the image, icon and text views directly. The
 * select-category binding's root is the selector button view itself.
 */
package cashbackbinding

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.feature.cashback.impl.views.OpenCashbackSelectorButtonView

/** The views of layout/bank_sdk_active_cashback_item. */
class ActiveCashbackItemBinding(
    private val rootView: ConstraintLayout,
    val cashbackItemImage: AppCompatImageView,
    val infoIcon: AppCompatImageView,
    val percent: TextView,
    val title: TextView
) : ViewBinding {
    /**
     * The item's root can only be reached through getRoot, because rootView is private.
     */
    override fun getRoot(): ConstraintLayout = rootView
}

/** The view of layout/bank_sdk_button_select_categories. */
class SelectCategoryButtonBinding(val rootView: OpenCashbackSelectorButtonView) : ViewBinding {
    /**
     * The button is both the public rootView and the root, so callers may use either one.
     */
    override fun getRoot(): OpenCashbackSelectorButtonView = rootView
}

/*
 * Binds a suggested-amount row: the FrameLayout that getRoot returns and the ReplenishSuggestView
 * inside it.
 */
package suggestbinding

import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ReplenishSuggestView

/** A suggested amount's row (layout bank_sdk_item_replenish_suggest). */
class ItemReplenishSuggestBinding(private val rootView: FrameLayout, val suggest: ReplenishSuggestView) : ViewBinding {
    override fun getRoot() = rootView
}

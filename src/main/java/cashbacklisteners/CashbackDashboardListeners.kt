/*
 * Wires up clicks on the cashback dashboard. One listener shows an active category's description
 * in a short toast. The other passes a category id chosen on the selector button to the adapter
 * delegate helper. Neither keeps any state beyond what it was built with.
 */
package cashbacklisteners

import android.view.View
import android.widget.Toast
import adapters.DelegateViewHolder
import cashbackbinding.ActiveCashbackItemBinding
import cashbackitems.ActiveCategoryItem
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.cashback.impl.screens.dashboard.adapter.ActiveCategoryAdapterDelegateHelper
import com.yandex.bank.feature.cashback.impl.views.OpenCashbackSelectorButtonView

/** The info icon of an active category: tells what the category is. */
internal class ActiveCategoryClickListener(
    private val holder: DelegateViewHolder<ActiveCategoryItem, ActiveCashbackItemBinding>,
    private val binding: ActiveCashbackItemBinding
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Reads holder.item at click time, so the toast describes the item the holder is bound to
        // when the icon is tapped. The text is resolved with the holder's context, while the toast
        // uses the binding root's context.
        Toast.makeText(binding.root.context, holder.item.description.toCharSequence(holder.context), Toast.LENGTH_SHORT).show()
    }
}

/** A promo button's choice: the dashboard opens the promo's categories. */
internal class SelectCategoryListener(
    private val helper: ActiveCategoryAdapterDelegateHelper
) : OpenCashbackSelectorButtonView.SelectCategoryListener {
    /**
     * The id is passed on unchanged, and the helper's handling of it is the whole effect of the
     * choice.
     */
    override fun onCategorySelected(categoryId: String) = helper.onSelectCategory(categoryId)
}

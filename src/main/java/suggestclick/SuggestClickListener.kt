package suggestclick

import android.view.View
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import suggestbinding.ItemReplenishSuggestBinding
import suggestmodel.SuggestItem

/** A tap on a suggested amount: the row's item and its position. */
class SuggestClickListener(
    private val onClick: (SuggestItem, Int) -> Unit,
    private val holder: AdapterDelegateViewBindingViewHolder<SuggestItem, ItemReplenishSuggestBinding>,
) : View.OnClickListener {
    override fun onClick(v: View?) = onClick(holder.item, holder.bindingAdapterPosition)
}

package listeners

import android.view.View
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import items.UpgradeSuggestItem

/** A tap on a suggested taxpayer number hands it to [onClick]. */
internal class UpgradeSuggestClickListener(
    private val onClick: (String) -> Unit,
    private val holder: AdapterDelegateViewBindingViewHolder<UpgradeSuggestItem, *>
) : View.OnClickListener {
    override fun onClick(v: View) = onClick(holder.item.suggest)
}

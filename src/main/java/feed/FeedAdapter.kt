package feed

import androidx.recyclerview.widget.DiffUtil
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import divitem.DivPrizesContext
import listitem.Banner

/** A feed list: a div delegate for each kind of div row, then [delegates] for the other rows. */
class FeedAdapter(
    diffCallback: DiffUtil.ItemCallback<Banner>,
    divDelegate: (DivPrizesContext) -> AdapterDelegate<List<Banner>>,
    vararg delegates: AdapterDelegate<List<Banner>>
) : AsyncListDifferDelegationAdapter<Banner>(diffCallback) {
    init {
        DivPrizesContext.values().forEach { delegatesManager.addDelegate(divDelegate(it)) }
        delegates.forEach { delegatesManager.addDelegate(it) }
    }
}

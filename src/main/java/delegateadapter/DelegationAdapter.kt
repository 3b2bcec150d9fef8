package delegateadapter

import androidx.recyclerview.widget.DiffUtil
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

/** A list adapter over [delegates] whose items are diffed off the main thread. */
class DelegationAdapter<T : Any>(
    diffCallback: DiffUtil.ItemCallback<T>,
    vararg delegates: AdapterDelegate<List<T>>,
) : AsyncListDifferDelegationAdapter<T>(diffCallback, *delegates) {

    /** Shows [items]; [onCommitted] runs once they are shown. */
    fun submitItems(items: List<T>, onCommitted: () -> Unit) = setItems(items, Runnable { onCommitted() })
}

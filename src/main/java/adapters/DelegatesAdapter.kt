package adapters

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter

/** A list of rows of several kinds, each kind shown by one of [delegates]. */
class DelegatesAdapter<T : Any>(config: AsyncDifferConfig<T>, vararg delegates: AdapterDelegate<List<T>>) :
    AsyncListDifferDelegationAdapter<T>(config, *delegates) {

    constructor(diffCallback: DiffUtil.ItemCallback<T>, vararg delegates: AdapterDelegate<List<T>>) :
        this(AsyncDifferConfig.Builder(diffCallback).build(), *delegates)
}

/*
 * Builds an AdapterDelegate from lambdas. isForViewType checks the item at a position.
 * onCreateViewHolder makes the holder with the factory, using an inflater from the parent's
 * context by default, then runs initializerBlock on it.
 */
package bindingdelegates

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/** A list row kind: [isForViewType] picks its items, [viewHolderFactory] makes its rows. */
class ViewBindingAdapterDelegate<T>(
    private val viewHolderFactory: (LayoutInflater, ViewGroup) -> RecyclerView.ViewHolder,
    private val isForViewType: (item: Any, items: T, position: Int) -> Boolean,
    private val initializerBlock: RecyclerView.ViewHolder.() -> Unit,
    private val onCreateLayoutInflater: (ViewGroup) -> LayoutInflater = { LayoutInflater.from(it.context) },
) : AdapterDelegate<T>() where T : List<Any> {

    // Passes the item at position together with the whole list and the index.
    override fun isForViewType(items: T, position: Int) = isForViewType(items[position], items, position)

    // initializerBlock runs once per created holder, not on every bind.
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        viewHolderFactory(onCreateLayoutInflater(parent), parent).apply(initializerBlock)

    // Binding does nothing, and payloads are ignored. Row content must therefore be set up in
    // initializerBlock or by the holder itself.
    override fun onBindViewHolder(items: T, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) = Unit
}

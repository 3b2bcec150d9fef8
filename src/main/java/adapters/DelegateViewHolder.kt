/*
 * A shorter name for the library's view-binding holder; both are one type.
 */
package adapters

import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder

typealias DelegateViewHolder<I, V> = AdapterDelegateViewBindingViewHolder<I, V>

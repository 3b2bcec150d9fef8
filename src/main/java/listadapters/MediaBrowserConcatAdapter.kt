package listadapters

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

/** A media browser tab's list: its adapters one after another. */
typealias MediaBrowserConcatAdapter = ConcatAdapter

fun ConcatAdapter.add(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) = addAdapter(adapter)

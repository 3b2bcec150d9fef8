/*
 * Shows a list of apps in a RecyclerView, each row a centered TextView with the app's icon drawn
 * above its name. setItems swaps in a whole new list and redraws every row, and a tap on a row
 * passes that row's item to the callback given at construction.
 */
package com.yandex.passport.internal.ui.domik.openwith

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The apps [OpenWithFragmentDialog] offers, each its icon over its name; a tap hands the app to [onClick]. */
internal class OpenWithAdapter(private val onClick: (OpenWithItem) -> Unit) : RecyclerView.Adapter<OpenWithAdapter.Holder>() {

    private var items: List<OpenWithItem> = emptyList()

    fun setItems(items: List<OpenWithItem>) {
        this.items = items
        // No finer change is reported, so every row is rebound after the list reference is
        // replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply { gravity = Gravity.CENTER })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.view.text = item.name
        // The icon goes in the top slot so it sits above the text, and its intrinsic size sets its
        // bounds.
        holder.view.setCompoundDrawablesWithIntrinsicBounds(null, BitmapDrawable(holder.view.resources, item.icon), null, null)
        holder.view.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)
}

/*
 * Backs a RecyclerView with the mutable suggestions list, each row a bare TextView built in code
 * with no layout file. The list is edited directly, so whoever changes it has to call the
 * adapter's notify methods.
 */
package com.yandex.passport.internal.ui.domik.common

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of the logins offered; a tap hands the login to [onPick]. */
class SuggestionsAdapter(private val onPick: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val suggestions = mutableListOf<String>()

    /**
     * The padding is in raw pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(24, 16, 24, 16) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val login = suggestions[position]
        (holder.itemView as TextView).text = login
        holder.itemView.setOnClickListener { onPick(login) }
    }

    override fun getItemCount() = suggestions.size
}

/*
 * A RecyclerView list adapter that shows upsale benefits as rows of text. Submitted lists are
 * diffed through ItemDiffCallback. onCreateViewHolder inflates one row layout per holder, and
 * onBindViewHolder writes the item's text into the holder's TextView.
 */
package com.yandex.plus.pay.ui.internal.feature.upsale

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty
import ru.yandex.mobile.gasstations.R

internal class TarifficatorUpsaleBenefitsAdapter : ListAdapter<UpsaleBenefit, TarifficatorUpsaleBenefitsAdapter.ViewHolder>(
    ItemDiffCallback
) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.content.text = this.getItem(position).text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params but leaves
        // attaching to RecyclerView.
        return ViewHolder(
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.pay_sdk_item_tarifficator_upsale_benefit,
                parent,
                false
            )
        )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Looks the view up by id; a view of another type is reported with the property name.
        val content: TextView by ReadOnlyProperty<Any?, TextView> { _, property ->
            try {
                // A ReadOnlyProperty runs this lambda on every read of content, so the view is
                // looked up again on each bind. Nothing is cached.
                view.findViewById<View>(R.id.upsale_item_text) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    }

    /**
     * Two benefits are the same item only when they are equal as whole values. So a benefit whose
     * text changes shows up as a removal plus an insertion, not an update. areContentsTheSame is
     * then reached only for equal items and so returns true.
     */
    private object ItemDiffCallback : DiffUtil.ItemCallback<UpsaleBenefit>() {
        override fun areItemsTheSame(oldItem: UpsaleBenefit, newItem: UpsaleBenefit): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: UpsaleBenefit, newItem: UpsaleBenefit): Boolean {
            return oldItem == newItem
        }
    }
}

/*
 * Shows upsale benefits as RecyclerView rows, each with the benefit's text, an icon tinted in the
 * benefit's color, and a divider below every row except the last. Callers fill the public items
 * list, and the adapter reads it for both the row count and binding. onCreateViewHolder inflates a
 * row layout, and the ViewHolder looks up its three child views by id for onBindViewHolder to
 * fill.
 */
package com.yandex.plus.pay.ui.internal.feature.upsale

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import viewbinding.ViewBindingDelegate
import upsale.UpsaleBenefit
import ru.yandex.mobile.gasstations.R

internal class PaymentUpsaleBenefitsAdapter : RecyclerView.Adapter<PaymentUpsaleBenefitsAdapter.ViewHolder>() {

    /**
     * Callers change this list directly and the adapter issues no change notifications itself, so
     * each edit needs a RecyclerView notify call before rows update.
     */
    val items = mutableListOf<UpsaleBenefit>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pay_sdk_item_upsale_benefit, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // With three items only position 2 gives false, so just the last row hides its divider.
        val isNotLastItem = position != itemCount - 1

        holder.content.text = item.text
        holder.content.setTextColor(item.color)
        // The tint list is built from one color, so the icon uses that color in every view state.
        holder.image.setImageTintList(ColorStateList.valueOf(item.color))
        holder.divider.setBackgroundColor(item.color)
        // The divider shares the item's color but gets its own transparency from item.alpha.
        holder.divider.alpha = item.alpha
        holder.divider.isVisible = isNotLastItem
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is found by id in the inflated row, and a view of the wrong type turns the
         * cast error into a RuntimeException naming the property.
         */
        val content: TextView by ViewBindingDelegate { property ->
            try {
                view.findViewById<View>(R.id.upsale_item_text) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
        val image: ImageView by ViewBindingDelegate { property ->
            try {
                view.findViewById<View>(R.id.upsale_item_image) as ImageView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
        val divider: View by ViewBindingDelegate { property ->
            try {
                view.findViewById<View>(R.id.upsale_item_divider) as View
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    }
}

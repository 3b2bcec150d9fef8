/*
 * Shows each BenefitItem's scopes text as one row of a RecyclerView list. Submitted lists are
 * diffed with ItemDiffCallback, and each row's ViewHolder reaches its TextView through a delegate
 * when content is read. If that view is not a TextView, the read fails with a RuntimeException
 * that names the property.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.upsale

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.i_2
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import ru.yandex.mobile.gasstations.R

import yx0.BenefitItem

import kotlin.reflect.KProperty

internal class UpsaleBenefitsAdapter : ListAdapter<BenefitItem, UpsaleBenefitsAdapter.ViewHolder>(ItemDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing parent with attachToRoot false applies the layout params from the XML without
        // attaching the row, since RecyclerView attaches it itself.
        val contentView = inflater.inflate(
            R.layout.pay_sdk_item_tarifficator_upsale_benefit_content,
            parent,
            false
        )

        return ViewHolder(contentView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.content.text = item.scopes
    }

    object ItemDiffCallback : DiffUtil.ItemCallback<BenefitItem>() {
        /**
         * Both checks use equals, so an item with any changed field is treated as removed and
         * reinserted rather than rebound in place.
         */
        override fun areItemsTheSame(oldItem: BenefitItem, newItem: BenefitItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: BenefitItem, newItem: BenefitItem): Boolean {
            return oldItem == newItem
        }
    }

    class ViewHolder(contentView: View) : RecyclerView.ViewHolder(contentView) {
        // Looks the text view up by id when the property is read
        private val contentDelegate = i_2 { property: KProperty<*> ->
            try {
                contentView.findViewById<View>(R.id.upsale_item_text) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }

        /**
         * Each read passes this holder and the property reference to contentDelegate.
         */
        val content: TextView
            get() = contentDelegate.f(this, ViewHolder::content) as TextView
    }
}

/*
 * Binds a list of checkout cards into RecyclerView rows that each show an image, a title and a
 * one-line description. The caller fills the public items list, and getItemCount and
 * onBindViewHolder read from it by position. Each row picks the dark or light image for the
 * current theme and loads it through the supplied image loader. The description joins provider and
 * subtitle and is hidden when both are blank.
 */
package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cards.CheckoutCard
import com.yandex.plus.ui.core.theme.PlusTheme
import imageloader.ImageLoader
import ru.yandex.mobile.gasstations.R
import com.yandex.plus.ui.core.theme.isDarkTheme

class CheckoutCardAdapter(
    val theme: PlusTheme,
    val imageLoader: ImageLoader,
) : RecyclerView.Adapter<CheckoutCardAdapter.ViewHolder>() {

    val items = arrayListOf<CheckoutCard>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        val imageUrlSet = item.image
        // The theme is checked against the row's own context at each bind, so rows follow the
        // current light or dark mode.
        val imageUrl = if (theme.isDarkTheme(context)) {
            imageUrlSet.dark
        } else {
            imageUrlSet.light
        }
        // A missing URL for the chosen theme hides the image, which removes its space from the
        // row.
        if (imageUrl != null) {
            imageLoader.load(imageUrl).into(holder.image)
            holder.image.visibility = View.VISIBLE
        } else {
            holder.image.visibility = View.GONE
        }
        holder.title.text = item.title
        val hasProvider = !item.provider.isNullOrBlank()
        // Despite its name, hasTitle tests the subtitle, not the title.
        val hasTitle = !item.subtitle.isNullOrBlank()
        val shouldShowDescription = hasProvider || hasTitle
        holder.description.visibility = if (shouldShowDescription) View.VISIBLE else View.GONE
        // The separator goes in only when both parts are non-blank. For example, provider "A" with
        // subtitle "B" gives "A", separator, "B", and provider "A" with a null subtitle gives "A".
        holder.description.text = buildString {
            append(item.provider.orEmpty())
            if (hasProvider && hasTitle) {
                append(holder.itemView.context.getString(R.string.pay_sdk_checkout_description_separator))
            }
            append(item.subtitle.orEmpty())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.pay_sdk_item_checkout_card, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // A view of the wrong type fails with the name of the bound property.
        val image: ImageView
            get() = try {
                itemView.findViewById<View>(R.id.checkout_card_image) as ImageView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for ${ViewHolder::image}", e)
            }
        val title: TextView
            get() = try {
                itemView.findViewById<View>(R.id.checkout_card_title) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for ${ViewHolder::title}", e)
            }
        val description: TextView
            get() = try {
                itemView.findViewById<View>(R.id.checkout_card_description) as TextView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for ${ViewHolder::description}", e)
            }
    }
}

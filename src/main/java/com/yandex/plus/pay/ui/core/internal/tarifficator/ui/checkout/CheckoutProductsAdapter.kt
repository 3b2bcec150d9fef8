/*
 * Binds checkout product cards in a RecyclerView, each showing a theme-dependent image, a title
 * and up to two descriptions joined by a separator. The adapter only reads `products`, so whoever
 * fills it must call a notify method before rows change. Each ViewHolder reaches its child views
 * through the `withId` delegate, which runs `findViewById` on every property read rather than
 * caching the result.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.checkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import checkoutmodel.CheckoutContent
import com.yandex.plus.ui.core.theme.PlusTheme
import imageloading.ImageLoader
import kotlin.properties.ReadOnlyProperty
import ru.yandex.mobile.gasstations.R
import com.yandex.plus.ui.core.theme.isDarkTheme
import viewutils.getString

internal class CheckoutProductsAdapter(
    private val theme: PlusTheme,
    private val imageLoader: ImageLoader,
) : RecyclerView.Adapter<CheckoutProductsAdapter.ViewHolder>() {

    /**
     * Filled by the caller, which then notifies the adapter of the change.
     */
    val products = ArrayList<CheckoutContent.Product>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = products[position]

        // The theme is checked against each holder's own context, so light or dark images follow
        // the context the row was inflated in.
        val image = if (theme.isDarkTheme(holder.itemView.context)) {
            item.image.dark
        } else {
            item.image.light
        }

        // Visibility is set on both branches because holders are recycled and would otherwise keep
        // the previous row's state.
        if (image != null) {
            imageLoader.load(url = image).into(holder.image)
            holder.image.isVisible = true
        } else {
            holder.image.isGone = true
        }
        holder.title.text = item.title

        val isFirstDescriptionExists = !item.firstDescription.isNullOrBlank()
        val isSecondDescriptionExists = !item.secondDescription.isNullOrBlank()

        // The description view is hidden only when both parts are null or blank.
        holder.description.isVisible = isFirstDescriptionExists || isSecondDescriptionExists

        var descriptionBuffer = StringBuilder()
        descriptionBuffer = descriptionBuffer.append(item.firstDescription.orEmpty())

        // The separator goes in only when both parts are non-blank; with first "A" and second null
        // the text is just "A", but a blank second part is still appended as is.
        if (isFirstDescriptionExists && isSecondDescriptionExists) {
            descriptionBuffer = descriptionBuffer.append(
                holder.itemView.getString(R.string.pay_sdk_checkout_description_separator)
            )
        }

        descriptionBuffer = descriptionBuffer.append(item.secondDescription.orEmpty())
        holder.description.text = descriptionBuffer.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.pay_sdk_item_checkout_card, parent, false)
    )

    override fun getItemCount() = products.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val image: ImageView by view.withId(R.id.checkout_card_image)
        val title: TextView by view.withId(R.id.checkout_card_title)
        val description: TextView by view.withId(R.id.checkout_card_description)
    }
}

// Looks the view up on access; a view of the wrong type is reported together with the bound property.
private inline fun <reified T : View> View.withId(viewId: Int): ReadOnlyProperty<Any?, T> =
    ReadOnlyProperty { _, property ->
        try {
            // The reified `T` makes this cast a real runtime type check.
            findViewById<View>(viewId) as T
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

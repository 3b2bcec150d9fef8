/*
 * Builds a list adapter delegate that shows a document item, meaning a title plus a row of buttons
 * that is rebuilt each time the item is bound. The inflate lambda binds the outer layout by hand
 * and throws if a required child view is absent. The type check accepts only Document items.
 * onBind fills the title and inflates one button view per entry in item.buttons, and onShown
 * reports the item's id through onShow.
 */
package com.yandex.bank.feature.savings.internal.screens.account.delegates

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.bank.core.utils.bindImageModel
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import com.yandex.passport.R.id as Ids
import ru.yandex.mobile.gasstations.R.id as ViewIds
import ru.yandex.mobile.gasstations.R.layout as Layouts
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import androidx.viewbinding.ViewBindings
import listitem.Banner as ListItem
import savingsitems.DocumentItem as SavingsAccountWidget
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate

fun createDocumentWidgetDelegate(
    onButtonClick: (String, String) -> Unit,
    onShow: (String) -> Unit
): AdapterDelegate<List<ListItem>> = ViewBindingAdapterDelegate<SavingsAccountWidget.Document, ListItem, SavingsDocumentWidgetBinding>(
    inflate@{ layoutInflater, parent ->
        val view = layoutInflater.inflate(Layouts.bank_sdk_savings_widget_document, parent, false)
        // missingId starts at the container's ID and is changed to title only once the container
        // is found, so the exception names the first view that is actually absent.
        var missingId = ViewIds.buttonsContainer
        val buttonsContainer = ViewBindings.findChildViewById<LinearLayoutCompat>(view, ViewIds.buttonsContainer)
        if (buttonsContainer != null) {
            val title = ViewBindings.findChildViewById<AppCompatTextView>(view, Ids.title)
            if (title != null) {
                return@inflate SavingsDocumentWidgetBinding(view as LinearLayoutCompat, buttonsContainer, title)
            }
            missingId = Ids.title
        }
        // Reached only when a lookup returns null; getResourceName turns the numeric ID into a
        // readable resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    },
    { item, _, _ -> item is SavingsAccountWidget.Document },
    {
        onBind {
            binding.title.bindText(item.title)
            // Bound views can be reused, so buttons from an earlier bind must be dropped first;
            // otherwise binding a two-button item into a view that held three would leave five.
            binding.buttonsContainer.removeAllViews()
            for (button in item.buttons) {
                val container = binding.buttonsContainer
                val view = LayoutInflater.from(context)
                    .inflate(Layouts.bank_sdk_savings_widget_document_button, container, false)
                // The button view is attached before its children are checked, so a failed lookup
                // throws with this view already in the container.
                container.addView(view)
                // Binds the inflated button layout by hand, failing on the first missing child view
                var missingId = ViewIds.arrow
                if (ViewBindings.findChildViewById<AppCompatImageView>(view, ViewIds.arrow) != null) {
                    // missingId is moved forward before each lookup, so the throw below names the
                    // child that was not found.
                    missingId = Ids.icon
                    val icon = ViewBindings.findChildViewById<AppCompatImageView>(view, Ids.icon)
                    if (icon != null) {
                        missingId = ViewIds.iconShimmer
                        val iconShimmer = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, ViewIds.iconShimmer)
                        if (iconShimmer != null) {
                            val root = view as ConstraintLayout
                            val title = ViewBindings.findChildViewById<AppCompatTextView>(view, Ids.title)
                            if (title != null) {
                                val buttonBinding = DocumentButtonBinding(root, icon, iconShimmer, title)
                                title.text = button.text.toCharSequence(context)
                                val image = button.image
                                // With no image, the icon and shimmer keep their state from the
                                // freshly inflated layout.
                                if (image != null) {
                                    // The loading callback shows the shimmer while the image loads
                                    // and hides it afterwards.
                                    image.bindImageModel(icon) { isLoading ->
                                        buttonBinding.iconShimmer.visibility =
                                            if (isLoading) View.VISIBLE else View.GONE
                                    }
                                }
                                // The listener is given the click callback, this button and the
                                // bind scope.
                                root.setOnClickListener(DocumentButtonClickListener(onButtonClick, button, this))
                                // Skips the throw below once every child view has been found and
                                // bound.
                                continue
                            }
                            missingId = Ids.title
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
        onShown {
            // Reports this item's id to the caller-supplied callback.
            onShow(item.id)
        }
    },
    { parent -> LayoutInflater.from(parent.context) }
)

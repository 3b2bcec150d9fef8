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
import gw.DocumentButtonBinding
import gw.SavingsDocumentWidgetBinding
import ow.DocumentButtonClickListener
import qo.ListItem
import qw.SavingsAccountWidget

fun createDocumentWidgetDelegate(
    onButtonClick: (String, String) -> Unit,
    onShow: (String) -> Unit
): vh.c_2<List<ListItem>> = wh.b_2<SavingsAccountWidget.Document, ListItem, SavingsDocumentWidgetBinding>(
    inflate@{ layoutInflater, parent ->
        val view = layoutInflater.inflate(Layouts.bank_sdk_savings_widget_document, parent, false)
        // Records which required view is looked up next, so the exception names the first ID that
        // is absent.
        var missingId = ViewIds.buttonsContainer
        val buttonsContainer = j8.d_2.w0<LinearLayoutCompat>(view, ViewIds.buttonsContainer)
        if (buttonsContainer != null) {
            val title = j8.d_2.w0<AppCompatTextView>(view, Ids.title)
            if (title != null) {
                // The layout root must be a LinearLayoutCompat; both the container and the title
                // must exist.
                return@inflate SavingsDocumentWidgetBinding(view as LinearLayoutCompat, buttonsContainer, title)
            }
            missingId = Ids.title
        }
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    },
    { item, _, _ -> item is SavingsAccountWidget.Document },
    {
        W {
            u.title.bindText(X().title)
            // Each bind adds one view per button, so old buttons are cleared first or they would
            // pile up when the view is bound again.
            u.buttonsContainer.removeAllViews()
            for (button in X().buttons) {
                val container = u.buttonsContainer
                val view = LayoutInflater.from(w)
                    .inflate(Layouts.bank_sdk_savings_widget_document_button, container, false)
                container.addView(view)
                // Binds the inflated button layout by hand, failing on the first missing child view
                var missingId = ViewIds.arrow
                // The arrow is required to exist but is not kept in the binding.
                if (j8.d_2.w0<AppCompatImageView>(view, ViewIds.arrow) != null) {
                    missingId = Ids.icon
                    val icon = j8.d_2.w0<AppCompatImageView>(view, Ids.icon)
                    if (icon != null) {
                        missingId = ViewIds.iconShimmer
                        val iconShimmer = j8.d_2.w0<ShimmerFrameLayout>(view, ViewIds.iconShimmer)
                        if (iconShimmer != null) {
                            val root = view as ConstraintLayout
                            val title = j8.d_2.w0<AppCompatTextView>(view, Ids.title)
                            if (title != null) {
                                val buttonBinding = DocumentButtonBinding(root, icon, iconShimmer, title)
                                title.text = button.text.toCharSequence(w)
                                val image = button.image
                                // Without an image the icon is not bound and the shimmer's
                                // visibility is left unchanged.
                                if (image != null) {
                                    image.bindImageModel(icon) { isLoading ->
                                        buttonBinding.iconShimmer.visibility =
                                            if (isLoading) View.VISIBLE else View.GONE
                                    }
                                }
                                root.setOnClickListener(DocumentButtonClickListener(onButtonClick, button, this))
                                // Skips the throw below once every child view was found.
                                continue
                            }
                            missingId = Ids.title
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
        a0 {
            onShow(X().id)
        }
    },
    { parent -> LayoutInflater.from(parent.context) }
)

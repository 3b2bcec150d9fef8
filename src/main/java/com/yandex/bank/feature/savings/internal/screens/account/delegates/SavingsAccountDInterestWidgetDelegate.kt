/*
 * Builds a RecyclerView adapter delegate that shows an interest widget banner with a title, a
 * balance, an optional subtitle and a nested horizontal list of detail cells. The outer delegate
 * inflates its layout and checks that every required child exists, then wires a nested
 * DelegatesAdapter for the detail items once per created view holder. Each bind pushes the
 * banner's text into the views and hands its details to the nested adapter. Clicks, the start of
 * detail scrolling and the widget being shown are passed out through the three callbacks given by
 * the caller.
 */
package com.yandex.bank.feature.savings.internal.screens.account.delegates

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bank.core.design.spoiler.SpoilerTextView
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.recycler.SpacingItemDecoration
import androidx.viewbinding.ViewBindings
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import listitem.Banner
import savingsitems.DocumentItem
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.common.ui.delegates.DelegatesAdapter
import com.yandex.bank.core.common.ui.delegates.ViewBindingAdapterDelegate

/**
 * Both checks use full equality, so there is no separate identity key: a detail item whose text
 * alone changes counts as a different item, not as the same item with new contents.
 */
private val detailsItemDiffCallback =
    object : DiffUtil.ItemCallback<DocumentItem.InterestWidgetItem.DetailsItem>() {
        override fun areItemsTheSame(
            oldItem: DocumentItem.InterestWidgetItem.DetailsItem,
            newItem: DocumentItem.InterestWidgetItem.DetailsItem
        ): Boolean =
            oldItem == newItem

        override fun areContentsTheSame(
            oldItem: DocumentItem.InterestWidgetItem.DetailsItem,
            newItem: DocumentItem.InterestWidgetItem.DetailsItem
        ): Boolean =
            oldItem == newItem
    }

/**
 * Only banners that are DocumentItem.InterestWidgetItem are claimed; the callbacks are captured
 * once here and shared by every view holder this delegate creates.
 */
internal fun createInterestWidgetDelegate(
    onButtonClick: (String, String) -> Unit,
    onMonthScrollStarted: () -> Unit,
    onShow: (String) -> Unit,
): AdapterDelegate<List<Banner>> = ViewBindingAdapterDelegate<DocumentItem.InterestWidgetItem, Banner, InterestWidgetBinding>(
    viewBindingInflater = inflate@{ layoutInflater, parent ->
        val view = layoutInflater.inflate(R.layout.bank_sdk_savings_widget_interest, parent, false)
        // Id of the first required child that is missing, reported in the exception below
        var missingId = R.id.details
        val details = ViewBindings.findChildViewById<View>(view, R.id.details) as RecyclerView?
        if (details != null) {
            // missingId is moved forward before each lookup, so if details is found but subtitle
            // is not, the message names subtitle, the first child that failed in this order.
            missingId = R.id.detailsFadingEdge
            // The fading-edge view must exist for inflation to succeed, but it is only checked and
            // is not passed into the binding.
            if ((ViewBindings.findChildViewById<View>(view, R.id.detailsFadingEdge) as View?) != null) {
                // The cast runs only after the first two lookups pass; a layout whose root is not
                // a ConstraintLayout fails here with a ClassCastException rather than the message
                // below.
                val root = view as ConstraintLayout
                missingId = R.id.subtitle
                val subtitle = ViewBindings.findChildViewById<View>(view, R.id.subtitle) as AppCompatTextView?
                if (subtitle != null) {
                    missingId = com.yandex.passport.R.id.title
                    val title = ViewBindings.findChildViewById<View>(view, com.yandex.passport.R.id.title) as AppCompatTextView?
                    if (title != null) {
                        missingId = R.id.titleBalance
                        val titleBalance = ViewBindings.findChildViewById<View>(view, R.id.titleBalance) as SpoilerTextView?
                        if (titleBalance != null) {
                            return@inflate InterestWidgetBinding(root, details, subtitle, title, titleBalance)
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its "package:type/name" form, so the exception
        // names the view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    },
    isForViewType = { item, _, _ -> item is DocumentItem.InterestWidgetItem },
    block = {
        val detailsAdapter = DelegatesAdapter(
            detailsItemDiffCallback,
            ViewBindingAdapterDelegate<DocumentItem.InterestWidgetItem.DetailsItem, DocumentItem.InterestWidgetItem.DetailsItem, DetailsWidgetBinding>(
                viewBindingInflater = inflate@{ layoutInflater, parent ->
                    val view = layoutInflater.inflate(R.layout.bank_sdk_savings_widget_interest_month, parent, false)
                    // The same first-missing-child reporting is used for the detail cell, with
                    // label checked before text.
                    var missingId = R.id.label
                    val label = ViewBindings.findChildViewById<View>(view, R.id.label) as AppCompatTextView?
                    if (label != null) {
                        missingId = com.yandex.metrica.push.R.id.text
                        val text = ViewBindings.findChildViewById<View>(view, com.yandex.metrica.push.R.id.text) as SpoilerTextView?
                        if (text != null) {
                            return@inflate DetailsWidgetBinding(view as LinearLayoutCompat, label, text)
                        }
                    }
                    val resourceName = view.resources.getResourceName(missingId)
                    throw NullPointerException("Missing required view with ID: $resourceName")
                },
                isForViewType = { item, _, _ ->
                    item is DocumentItem.InterestWidgetItem.DetailsItem
                },
                block = {
                    onBind {
                        binding.label.text = item.label.toCharSequence(context)
                        // Each colour is optional; when it is null the setter is skipped and the
                        // view's current colour stays as it is.
                        item.labelColor?.let { binding.label.setTextColor(it.resolveColor(context)) }
                        binding.text.text = item.text.toCharSequence(context)
                        item.textColor?.let { binding.text.setTextColor(it.resolveColor(context)) }
                        // The tint is applied to the root's existing background drawable, not to a
                        // new one.
                        item.backgroundColor?.let { binding.root.background.setTint(it.resolveColor(context)) }
                    }
                },
                layoutInflater = { parent -> LayoutInflater.from(parent.context) }
            )
        )
        binding.details.setHasFixedSize(true)
        binding.details.adapter = detailsAdapter
        binding.details.addOnScrollListener(ScrollStartListener(onMonthScrollStarted))
        val spacing = context.resources.getDimensionPixelSize(R.dimen.bank_sdk_savings_account_interest_month_spacing)
        binding.details.addItemDecoration(
            SpacingItemDecoration(
                horizontalSpacing = spacing,
                isSpacingNeeded = { it != 0 }
            )
        )
        binding.root.setOnClickListener(ButtonClickListener(this, onButtonClick))
        onBind {
            binding.title.bindText(item.title)
            binding.titleBalance.bindText(item.balance)
            // A null subtitle sets the text to null, which clears any subtitle left from an
            // earlier bind.
            binding.subtitle.text = item.subtitle?.toCharSequence(context)
            // The details list is handed over again on every bind, with a click handler built from
            // the current holder.
            detailsAdapter.setItems(item.details, ItemClickHandler(this))
        }
        onShown {
            // The banner id is reported through onShow each time the delegate's shown hook fires
            // for this holder.
            onShow(item.id)
        }
    },
    layoutInflater = { parent -> LayoutInflater.from(parent.context) }
)

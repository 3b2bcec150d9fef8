/*
 * Turns transfer list data into TransferListItem rows and binds those rows into a shared
 * view-binding adapter delegate. A bank row's check status sets its end icon, whether it is
 * enabled, whether it shows an arrow and whether it shimmers. Phone and permission rows use fixed
 * defaults. Each view holder keeps its current icon request and disposes of it before loading a
 * new icon and again when it is recycled.
 */
@file:JvmName("TransferListItemDataKt")

package com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter

import android.view.View
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.design.design.utils.ViewUtils
import com.yandex.bank.core.utils.ext.view.setEnabledState
import com.yandex.bank.core.utils.bindTo
import databinding.BankListItemBinding
import drawables.DrawableLoader
import emptyimage.EmptyImage
import imagemodel.ImagePlaceholder
import images.ImageModel
import imagesource.ImageSource
import listitem.TransferListItem
import ru.yandex.mobile.gasstations.R
import scaling.ImageScale
import shimmer.ShimmerUtils

/**
 * Null gives false, but an empty list gives true, because all on an empty list is true.
 */
internal fun List<Any>?.isPlaceholderList(): Boolean {
    return this?.all { it is TransferListItem } == true
}

/**
 * A null old list against a new placeholder list of three rows compares null with 3, so this
 * returns true.
 */
internal fun List<Any>?.isPlaceholderResized(newList: List<Any>?): Boolean {
    return newList.isPlaceholderList() && this?.size != newList?.size
}

internal fun TransferListItemData.BankWithAction.toListItem(): TransferListItem {
    return TransferListItem(
        source = this,
        bank = this.bank.title,
        subtitle = this.bank.description,
        icon = this.bank.themedImage?.let { image ->
            ImageSource { _, _, context ->
                image.toImageModel { url ->
                    ImageModel.Url(
                        url,
                        imageScale = ImageScale.Crop,
                        placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
                    )
                } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
            }
        } ?: EmptyImage.NONE,
        iconRes = when (status) {
            // Default and checking rows show no end icon; checking rows shimmer instead.
            TransferListItemData.BankWithAction.Status.DEFAULT,
            TransferListItemData.BankWithAction.Status.CHECKING -> null

            TransferListItemData.BankWithAction.Status.NOT_FOUND -> R.drawable.bank_sdk_ic_ban
            TransferListItemData.BankWithAction.Status.FOUND -> R.drawable.bank_sdk_ic_check
        },
        isEnabled = when (status) {
            // Only a bank that was not found turns the row off; the other three statuses stay
            // clickable.
            TransferListItemData.BankWithAction.Status.NOT_FOUND -> false
            TransferListItemData.BankWithAction.Status.DEFAULT,
            TransferListItemData.BankWithAction.Status.CHECKING,
            TransferListItemData.BankWithAction.Status.FOUND -> true
        },
        showArrow = status == TransferListItemData.BankWithAction.Status.DEFAULT,
        isLoading = status == TransferListItemData.BankWithAction.Status.CHECKING
    )
}

/** The row of a phone or of the contacts permission; a bank's row is [TransferListItemData.BankWithAction.toListItem]. */
internal fun TransferListItemData.toListItem(): TransferListItem = when (this) {
    is TransferListItemData.BankWithAction -> toListItem()
    is TransferListItemData.PhoneItem -> row(name ?: phone.formatted, phone.formatted.takeIf { name != null })
    else -> row("", null, R.string.bank_sdk_transfer_show_contacts)
}

/**
 * Non-bank rows have no icons and are always enabled, show an arrow and never load; a titleRes set
 * here replaces title at bind time.
 */
private fun TransferListItemData.row(title: String, subtitle: String?, titleRes: Int? = null) =
    TransferListItem(this, title, subtitle, EmptyImage.NONE, null, isEnabled = true, showArrow = true, isLoading = false, titleRes)

internal fun listContentAdapterDelegate(
    onClick: (listItem: TransferListItem, position: Int) -> Unit
): AdapterDelegate<List<Any>> = adapterDelegateViewBinding<TransferListItem, Any, BankListItemBinding>(
    { inflater, parent -> BankListItemBinding.inflate(inflater, parent, false) }
) {
    // Holds this holder's current icon request so it can be disposed of later.
    var disposable: ImageModel.Request? = null
    val root = binding.root
    bind { _ ->
        ShimmerUtils.reset(root)
        // The position is read when the click happens, not when the row is bound.
        ViewUtils.setClickListener(root) { onClick(item, bindingAdapterPosition) }
        binding.title.text = item.bank
        // This runs after the text is set, so the contacts-permission row's empty title is
        // replaced by its string resource.
        item.titleRes?.let(binding.title::setText)
        binding.subtitle.text = item.subtitle
        binding.subtitle.setVisibility(
            if (item.subtitle.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        )
        // Disposing first stops an old request for a reused holder from drawing a stale icon.
        disposable?.dispose()
        disposable = item.icon.resize(
            context.resources.getDimensionPixelSize(R.dimen.bank_sdk_clickable_icon_size),
            context.resources.getDimensionPixelSize(R.dimen.bank_sdk_clickable_icon_size),
            context
        ).bindTo(binding.startIcon)
        // A null iconRes clears any end icon left from the previous item.
        binding.endIcon.setImageDrawable(
            item.iconRes?.let { DrawableLoader.getDrawable(binding.root.context, it) }
        )
        root.setEnabledState(item.isEnabled)
        if (item.isLoading) {
            root.startShimmer()
        } else {
            root.stopShimmer()
        }
    }
    onViewRecycled {
        // Stops a pending icon load once the view leaves the list.
        disposable?.dispose()
    }
}

/*
 * Turns a bank entry of the list content into a BankItem and binds such items to rows of the bank
 * list layout. The bank's status decides the end icon, whether the row is enabled and whether it
 * shimmers. Its themed image, if any, is wrapped in an ImageSource that is resized to the icon
 * size at bind time. Each view holder keeps its own image request and disposes of it before a new
 * bind and on recycle.
 */
package com.yandex.bank.feature.transfer.internal.screens.phone.adapter

import androidx.core.view.isVisible
import banklist.BankItem
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.design.design.utils.ViewUtils
import com.yandex.bank.core.utils.bindTo
import com.yandex.bank.core.utils.ext.view.setEnabledState
import databinding.BankListItemBinding
import drawables.ContextDrawables
import emptyimage.EmptyImage
import imagemodel.ImagePlaceholder
import images.ImageModel
import scaling.ImageScale
import imagesource.ImageSource
import ru.yandex.mobile.gasstations.R
import shimmer.ShimmerUtils

/**
 * Example: a bank with status NOT_FOUND maps to the ban icon with isEnabled false, while CHECKING
 * maps to no icon with isCheckingState true. A themed image becomes a cropped URL image with the
 * bank placeholder, or just the placeholder resource when toImageModel returns null.
 */
internal fun ListContentData.Bank.toListItem(): BankItem {
    return BankItem(
        contentData = this,
        title = bank.title,
        description = bank.description,
        // Without a themed image of its own the bank gets the shared empty image source
        image = bank.themedImage?.let { image ->
            ImageSource { _, _, context ->
                image.toImageModel { url ->
                    ImageModel.Url(
                        url,
                        imageScale = ImageScale.Crop,
                        placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
                    )
                } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
            }
        } ?: EmptyImage.NONE,
        icon = when (status) {
            ListContentData.Bank.Status.CHECKING,
            ListContentData.Bank.Status.DEFAULT -> null
            ListContentData.Bank.Status.NOT_FOUND -> R.drawable.bank_sdk_ic_ban
            ListContentData.Bank.Status.FOUND -> R.drawable.bank_sdk_ic_check
        },
        isEnabled = status != ListContentData.Bank.Status.NOT_FOUND,
        isDefaultState = status == ListContentData.Bank.Status.DEFAULT,
        isCheckingState = status == ListContentData.Bank.Status.CHECKING
    )
}

internal fun listContentAdapterDelegate(
    onClick: (BankItem, Int) -> Unit
) = adapterDelegateViewBinding<BankItem, Any, BankListItemBinding>(
    { inflater, parent -> BankListItemBinding.inflate(inflater, parent, false) }
) {
    // Held per view holder, not per item: the request from the last bind, kept so that a later
    // bind or a recycle can dispose of it.
    var disposable: ImageModel.Request? = null
    val root = binding.root

    bind { _ ->
        ShimmerUtils.reset(root)
        // The click reports adapterPosition as read at click time, not at bind time.
        ViewUtils.setClickListener(root) { onClick(item, adapterPosition) }

        binding.title.text = item.title
        // titleRes, when present, overrides the plain title set just above.
        item.titleRes?.let(binding.title::setText)

        binding.subtitle.text = item.description
        binding.subtitle.isVisible = item.description != null

        disposable?.dispose()
        disposable = item.image
            .resize(
                context.resources.getDimensionPixelSize(R.dimen.bank_sdk_clickable_icon_size),
                context.resources.getDimensionPixelSize(R.dimen.bank_sdk_clickable_icon_size),
                context
            )
            .bindTo(binding.startIcon)

        binding.endIcon.setImageDrawable(
            item.icon?.let { ContextDrawables.getDrawable(binding.root.context, it) }
        )

        root.setEnabledState(item.isEnabled)

        // The shimmer is reset at the start of every bind and is started again here only for
        // checking rows.
        if (item.isCheckingState) root.startShimmer() else root.stopShimmer()
    }

    onViewRecycled {
        disposable?.dispose()
    }
}

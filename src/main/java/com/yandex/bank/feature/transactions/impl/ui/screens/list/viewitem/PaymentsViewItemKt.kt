/*
 * Turns a transaction entity into a PaymentsViewItem that holds the entity itself plus an image
 * model. The image comes from the entity's themed image URLs or, when the entity has no image,
 * from the transaction type's icon.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem

import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.feature.transactions.api.entities.TransactionEntity
import imaging.ImageScale
import com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem.PaymentsViewItem
import uikit.ImageModel
import uikit.ImagePlaceholder
import ru.yandex.mobile.gasstations.R

internal fun TransactionEntity.toPaymentsViewModel(): PaymentsViewItem {
    // For a remote image, the transaction-type icon is set as the background and a shared stub
    // drawable as the placeholder; when image is null, that same type icon becomes the whole
    // image.
    val imageModel = image?.let { themedImageUrlEntity ->
        themedImageUrlEntity
            .toImageModel { url ->
                ImageModel.Remote.create(
                    url = url,
                    placeholderModel = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_transaction_stub),
                    scale = ImageScale.Default,
                    backgroundModel = ImagePlaceholder.Resource(type.icon),
                    thumbMode = true
                )
            }
    } ?: ImageModel.Resource(type.icon)

    return PaymentsViewItem(this, imageModel)
}

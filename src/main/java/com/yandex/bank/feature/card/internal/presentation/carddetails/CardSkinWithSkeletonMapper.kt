/*
 * Turns a card skin URL into a remote ImageModel that shows the card skeleton drawable until the
 * image loads, center-crops it and fades it in.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.image.ImageModel
import com.yandex.bank.core.image.ImageScale
import ru.yandex.mobile.gasstations.R

internal object CardSkinWithSkeletonMapper : (String) -> ImageModel {

    override fun invoke(url: String): ImageModel = ImageModel.Remote(
        imageUrl = url,
        placeholder = ImageModel.Placeholder.Resource(R.drawable.bank_sdk_card_skeleton),
        scale = ImageScale.CenterCrop,
        showFadeInAnimation = true
    )
}

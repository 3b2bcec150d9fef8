/*
 * Builds an ImageModel that loads the given URL, passing the bank placeholder drawable both
 * through ArgsHelper.checkedPlaceholder and as an ImageSource.Resource.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import helpers.ArgsHelper
import images.ImageModel
import images.ImageSource
import ru.yandex.mobile.gasstations.R
import styles.ImageStyles

/**
 * Exposed as a plain String-to-ImageModel function so it can be handed to callers expecting a
 * lambda.
 */
internal object BottomSheetAccountItemLambda : Function1<String, ImageModel> {

    override fun invoke(url: String): ImageModel {
        return ImageModel.fromUrl(
            url,
            ArgsHelper.checkedPlaceholder(url, "url", R.drawable.bank_sdk_ic_bank_placeholder),
            ImageStyles.Preset.DEFAULT,
            ImageSource.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
        )
    }
}

/*
 * Turns a logo URL into a circular image model for the subscription screen. The image is drawn in
 * CIRCLE mode, and a gray circle placeholder is derived from the same URL. Behind the image sits a
 * circle drawable filled with the background color from the state's info. Its size comes from the
 * bottom-sheet circle dimension, resolved through the mapper's context.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation

import com.yandex.bank.feature.qr.payments.internal.utils.DrawableSize
import drawables.createCircleDrawable
import imageplaceholders.ImagePlaceholders
import images.ImageBackground
import images.ImageModel
import imagestyle.ImageStyle
import ru.yandex.mobile.gasstations.R
import subscription.QrPaymentsSubscriptionViewState

internal class QrPaymentsSubscriptionViewStateMapperLogoImageModel1(
    private val mapper: QrPaymentsSubscriptionViewStateMapper,
    private val state: QrPaymentsSubscriptionViewState
) : Function1<String, ImageModel> {

    override fun invoke(url: String): ImageModel =
        ImageModel.Url.create(
            imageUrl = url,
            placeholder = ImagePlaceholders.forUrl(
                url,
                "url",
                R.drawable.bank_sdk_ic_circle_gray
            ),
            mode = ImageStyle.Mode.CIRCLE,
            background = ImageBackground.Drawable(
                mapper.context.createCircleDrawable(
                    backgroundColor = state.info.backgroundColor,
                    size = mapper.context.resources.getDimensionPixelSize(
                        R.dimen.bank_sdk_subscription_bottom_sheet_circle_size
                    ),
                    drawableSize = DrawableSize.LARGE
                )
            )
        )
}

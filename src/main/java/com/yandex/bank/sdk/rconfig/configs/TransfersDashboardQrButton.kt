/*
 * Describes one dashboard QR button from remote config, with required text and action and an
 * optional themed image, and maps it to DashboardConfig.QrButton.
 */
package com.yandex.bank.sdk.rconfig.configs

import androidx.core.net.toUri
import buttons.ButtonType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.utils.theme.createFallbackThemedImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.rconfig.model.ThemedImage
import com.yandex.bank.widgets.common.BankButtonView
import dashboard.DashboardConfig
import images.ImageModel

@JsonClass(generateAdapter = true)

public data class TransfersDashboardQrButton(
    @Json(name = "image") public val image: ThemedImage?,
    @Json(name = "text") public val text: String,
    @Json(name = "action") public val action: String,
) {
    /**
     * The text is read as HTML through Text.htmlEncoded, and the action string is parsed as the
     * deeplink Uri. Unlike the bottom sheet, no fallback resource is given for the icon.
     */
    public fun toEntity(): DashboardConfig.QrButton = DashboardConfig.QrButton(
        parameters = BankButtonView.Parameters.Default(
            text = Text.htmlEncoded(text),
            icon = createFallbackThemedImage(image?.light, image?.dark) { url: String ->
                ImageModel.Url(url = url, primaryButtonType = ButtonType.Primary)
            }
        ),
        deeplinkUri = action.toUri()
    )
}

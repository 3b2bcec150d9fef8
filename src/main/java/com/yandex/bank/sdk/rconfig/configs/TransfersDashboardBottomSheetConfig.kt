/*
 * Holds the optional image and texts for a transfers dashboard bottom sheet and converts them to
 * DashboardConfig.BottomSheet. Each field falls back on its own to a bundled error resource when
 * it is null, so an empty JSON object still gives a complete sheet.
 */
package com.yandex.bank.sdk.rconfig.configs

import buttons.ButtonType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.utils.theme.createFallbackThemedImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.rconfig.model.ThemedImage
import dashboard.DashboardConfig
import images.ImageModel
import ru.yandex.mobile.gasstations.R

@JsonClass(generateAdapter = true)

public data class TransfersDashboardBottomSheetConfig(
    @Json(name = "image") public val image: ThemedImage?,
    @Json(name = "title") public val title: String?,
    @Json(name = "description") public val description: String?,
    @Json(name = "button_text") public val buttonText: String?,
) {
    /**
     * The image becomes the error icon whenever createFallbackThemedImage returns null, and any
     * URL it passes is wrapped as a Secondary-type ImageModel.Url. For example, title "Hi" with
     * description null gives Text.Constant("Hi") plus the error view message.
     */
    public fun toEntity(): DashboardConfig.BottomSheet = DashboardConfig.BottomSheet(
        image = createFallbackThemedImage(image?.light, image?.dark) { url: String ->
            ImageModel.Url(url = url, primaryButtonType = ButtonType.Secondary)
        } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_error_icon),
        title = title?.let { Text.Constant(text = it) } ?: Text.Resource(R.string.bank_sdk_common_error_layout_title),
        description = description?.let { Text.Constant(text = it) } ?: Text.Resource(R.string.bank_sdk_common_error_view_message),
        buttonText = buttonText?.let { Text.Constant(text = it) } ?: Text.Resource(R.string.bank_sdk_common_error_retry)
    )
}

/*
 * Holds whether QR categories are enabled and a list of regex-to-category pairs, mapped from the
 * JSON keys is_enabled, categories, regex and category.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BankQrCategoriesConfig(
    @Json(name = "is_enabled") val isEnabled: Boolean,
    @Json(name = "categories") val categories: List<CategoryRegex>,
) {

    @JsonClass(generateAdapter = true)
    data class CategoryRegex(
        @Json(name = "regex") val regex: String,
        @Json(name = "category") val category: String,
    )
}

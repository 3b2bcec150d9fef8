/*
 * Describes the tab bar as a JSON list of items, each with an id, title, image id and optional
 * deeplink, and turns an item into a BottomBarItem.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.domain.entities.BottomBarIcon
import com.yandex.bank.core.common.domain.entities.BottomBarItemId
import com.yandex.bank.core.utils.text.Text
import tabbar.BottomBarItem

@JsonClass(generateAdapter = true)
data class BankMobileTabBarConfig(
    @Json(name = "items")
    val items: List<TabBarItem>
) {

    @JsonClass(generateAdapter = true)
    data class TabBarItem(
        @Json(name = "id")
        val id: String,
        @Json(name = "title")
        val title: String,
        @Json(name = "image_id")
        val imageId: String,
        @Json(name = "deeplink")
        val deeplink: String? = null
    ) {
        /**
         * Scans BottomBarItemId values for one whose id equals this id and throws
         * IllegalStateException if none does. An unmatched imageId is not an error and gives a
         * null icon. The title becomes constant text.
         */
        fun toEntity(): BottomBarItem = BottomBarItem(
            BottomBarItemId.values().firstOrNull { itemId ->
                itemId.id == this.id
            } ?: throw IllegalStateException("Unknown bottom bar item: $id"),
            Text.constant(title),
            BottomBarIcon.values().firstOrNull { icon ->
                icon.id == imageId
            },
            deeplink
        )
    }
}

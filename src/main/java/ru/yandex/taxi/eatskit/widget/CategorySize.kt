/*
 * Category sizes, read from and written to JSON by Gson as "small" or "normal".
 */
package ru.yandex.taxi.eatskit.widget

import com.google.gson.annotations.SerializedName

enum class CategorySize {
    @SerializedName("small")
    SMALL,
    @SerializedName("normal")
    NORMAL,
}

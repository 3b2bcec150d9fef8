package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultValue
import com.google.gson.annotations.SerializedName

/**
 * Used as SearchRouteItem.subTextType, which can be null as well as None.
 */
enum class SearchRoutePriceType {
    @SerializedName("Red")
    Red,
    @SerializedName("Green")
    Green,
    // Marks the value used when the serialized one is not recognized
    @DefaultValue
    @SerializedName("None")
    None
}

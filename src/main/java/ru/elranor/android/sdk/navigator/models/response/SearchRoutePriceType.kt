package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultValue
import com.google.gson.annotations.SerializedName as a_2

/**
 * Used as SearchRouteItem.subTextType, which can be null as well as None.
 */
enum class SearchRoutePriceType {
    @a_2("Red")
    Red,
    @a_2("Green")
    Green,
    // Marks the value used when the serialized one is not recognized
    @DefaultValue
    @a_2("None")
    None
}

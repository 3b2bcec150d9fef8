/*
 * Holds one tile as a Serializable data class: a required id, a Type and a Size, plus nullable
 * text, color, image URL, link and tint flag fields. The nested enums are each read through
 * AdapterFactory via @JsonAdapter.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as FallbackValue
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory

data class Tile(
    val id: String,
    val type: Type,
    val size: Size,
    val uri: String?,
    val title: String?,
    val subtitle: String?,
    val titleColor: String?,
    val iconUrl: String?,
    val backgroundUrl: String?,
    val backgroundColor: String?,
    val bottomUrl: String?,
    val bottomRightUrl: String?,
    val bottomLeftUrl: String?,
    val deeplinkUrl: String?,
    val iconTintColor: Boolean?,
    val bottomRightTintColor: Boolean?,
    val bottomLeftTintColor: Boolean?,
    val storyId: String?,
    val advButtonText: String?,
    val legalAdvText: String?
) : Serializable {

    @JsonAdapter(AdapterFactory::class)
    enum class Type {
        Button,
        Landing,
        Story,
        Offer,
        Search,
        Action,
        Filter,
        Discount,
        // Used when the received type is not one of the known values
        @FallbackValue
        Unknown
    }

    @JsonAdapter(AdapterFactory::class)
    enum class Width(val spanCount: Int) {
        W100(2),
        W150(3),
        W200(4),
        W300(6)
    }

    @JsonAdapter(AdapterFactory::class)
    enum class Height(val value: Double) {
        H50(0.5),
        H75(0.75),
        H100(1.0),
        H150(1.5),
        H200(2.0);
    }

    /**
     * Size is Serializable as well, so serializing a Tile can include its Size.
     */
    data class Size(val width: Width, val height: Height) : Serializable
}

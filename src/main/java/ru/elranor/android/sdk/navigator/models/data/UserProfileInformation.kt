/*
 * Holds profile information as a tree in which groups contain items and each item may nest
 * sub-items; every level is Serializable, so the whole tree serializes together.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue

data class UserProfileInformation(
    val groups: List<Group>,
) : Serializable {

    /**
     * Gson converts this enum through AdapterFactory instead of its built-in enum handling.
     */
    @JsonAdapter(AdapterFactory::class)
    enum class Type {
        AboutApplication,
        ExternalLink,
        InternalLink,
        FeedbackStore,
        @DefaultEnumValue
        Unknown
    }

    data class Group(
        val items: List<Item>,
    ) : Serializable

    /**
     * A null subItems ends the nesting.
     */
    data class Item(
        val key: String,
        val title: String,
        val value: String? = null,
        val type: Type? = null,
        val subItems: List<Item>? = null,
    ) : Serializable

}

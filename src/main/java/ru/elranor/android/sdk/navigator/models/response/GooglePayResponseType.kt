/*
 * Lists the two Google Pay modes that decide which GooglePayResponse fields are checked.
 */
package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue
import com.google.gson.annotations.JsonAdapter
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory

/**
 * Gson reads and writes this enum through AdapterFactory rather than its own enum handling.
 */
@JsonAdapter(AdapterFactory::class)
enum class GooglePayResponseType {
    Gateway,
    /**
     * Direct carries the EnumFallback marker, imported here under the alias DefaultEnumValue.
     */
    @DefaultEnumValue
    Direct
}

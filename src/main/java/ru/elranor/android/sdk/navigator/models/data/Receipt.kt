/*
 * Serializable receipt with a required id, sum and type plus an optional date, title and two
 * links; the nested Type enum is read through a Gson adapter.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import java.io.Serializable
import java.util.Date
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue

data class Receipt(
    val id: String,
    val date: Date?,
    val sum: Double,
    val type: Type,
    val url: String?,
    val title: String?,
    val urlHtml: String?,
) : Serializable {

    /**
     * Gson builds this enum's adapter from AdapterFactory; Unknown carries the EnumFallback
     * annotation, imported here under the alias DefaultEnumValue.
     */
    @JsonAdapter(AdapterFactory::class)
    enum class Type {
        Sell, SellRefund, @DefaultEnumValue Unknown
    }
}

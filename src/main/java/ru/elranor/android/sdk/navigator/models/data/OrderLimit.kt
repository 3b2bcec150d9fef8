/*
 * Describes an order's available balance and whether it is counted in litres or as a sum.
 */
package ru.elranor.android.sdk.navigator.models.data

import androidx.annotation.Keep as BadProguard
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import java.io.Serializable

data class OrderLimit(
    private val availableBalance: Double?,
    val kind: Kind?,
) : Serializable {

    /**
     * A missing balance reads as 0.0, so callers never handle null.
     */
    val balance: Double
        get() = availableBalance ?: 0.0

    /**
     * Gson uses AdapterFactory for this enum; the JSON values "litre" and "sum" map to the
     * constants.
     */
    @JsonAdapter(AdapterFactory::class)
    enum class Kind {
        @SerializedName("litre")
        Litre,

        @BadProguard
        @SerializedName("sum")
        Sum
    }
}

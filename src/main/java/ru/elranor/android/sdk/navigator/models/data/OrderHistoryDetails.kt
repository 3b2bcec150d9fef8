/*
 * Groups one order history entry: status data, the station, its receipts, the order, an error
 * description and a currency symbol, so it passes around as one Serializable value.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.SerializedName
import ru.elranor.android.sdk.navigator.models.response.StatusDataResponse
import java.io.Serializable

data class OrderHistoryDetails(
    val data: StatusDataResponse?,
    val station: Station,
    val bills: List<Receipt>?,
    val order: Order?,
    @SerializedName("description") val errorDescription: String?,
    val currencySymbol: String?
) : Serializable {

    /**
     * Only stationId is required; the other station fields may be null.
     */
    data class Station(
        val stationId: String,
        val stationName: String?,
        val brandName: String?,
        val iconUrl: String?,
        val stationGps: Point?
    ) : Serializable
}

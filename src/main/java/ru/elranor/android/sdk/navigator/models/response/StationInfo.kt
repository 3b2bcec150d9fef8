package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.models.data.CarWash
import ru.elranor.android.sdk.navigator.models.data.ConstructorViewData
import ru.elranor.android.sdk.navigator.models.data.FuelPriceItem
import ru.elranor.android.sdk.navigator.models.data.Insurance
import ru.elranor.android.sdk.navigator.models.data.LongDistanceData
import ru.elranor.android.sdk.navigator.models.data.OrderLimit
import ru.elranor.android.sdk.navigator.models.data.OrderRange
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.UserTraining
import ru.elranor.android.sdk.navigator.models.data.ServiceFee
import ru.elranor.android.sdk.navigator.models.data.Station
import ru.elranor.android.sdk.navigator.models.data.StoreInfo
import ru.elranor.android.sdk.navigator.models.data.UserOrder
import ru.elranor.android.sdk.navigator.models.data.VoiceHints
import java.io.Serializable

/** The station card's data as the server sends it for one station (GET api/station/info). */
data class StationInfo(
    val station: Station? = null,
    val price: List<FuelPriceItem>? = null,
    val orderRange: OrderRange? = null,
    val userOrder: UserOrder? = null,
    val limit: OrderLimit? = null,
    val serviceFee: ServiceFee? = null,
    val insurance: Insurance? = null,
    val carWash: CarWash? = null,
    val voiceHints: VoiceHints? = null,
    val longDistance: LongDistanceData? = null,
    val counterAlgorithm: CounterAlgorithm? = null,
    val informationViewData: ConstructorViewData? = null,
    val dialogs: Map<String, ConstructorViewData>? = null,
    val tab: ShortcutResponse? = null,
    val googlePay: GooglePayResponse? = null,
    val like: LikesInfo? = null,
    val fuelingMessage: String? = null,
    val currencySymbol: String? = null,
    val paymentRadius: Double = 0.0,
    val searchPinRadius: Double? = null,
    val hasRefueller: Boolean = false,
    val hideCarIcon: Boolean? = null,
    val feedbackEnabled: Boolean? = null,
    val postPay: Boolean? = null,
    val postPayPolling: Boolean? = null,
    val yaProAccountInfo: TaximeterResponse? = null,
    val storeInfo: StoreInfo? = null,
    val payment: Payment? = null,
    val training: List<UserTraining>? = null,
    /** The apps that can build a route to the station. */
    val routes: List<ru.elranor.android.sdk.navigator.models.data.DeepLink>? = null,
) : Serializable {

    /** Likes of the station and whether this user has liked it. */
    data class LikesInfo(val count: Int, val vote: Boolean) : Serializable
}

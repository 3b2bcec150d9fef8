/*
 * Holds the changing state of an order while it is put together, and derives read-only views from
 * it. Setting stationInfo copies its payment, user order values and training into the builder,
 * then reapplies any fromAlice values. Setting fromAlice clears offer and reapplies those values
 * too. Most derived getters read stationInfo, so they return null, empty lists or default objects
 * until it is set. An instance built with an empty orderId gets a generated id during
 * construction.
 */
package ru.elranor.android.sdk.navigator.models.order

import java.io.Serializable
import java.util.UUID
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarInfo
import ru.elranor.android.sdk.navigator.models.data.BillingType
import ru.elranor.android.sdk.navigator.models.data.CarWash
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.FuelPriceItem
import ru.elranor.android.sdk.navigator.models.data.Insurance
import ru.elranor.android.sdk.navigator.models.data.LongDistanceAlert
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderKind
import ru.elranor.android.sdk.navigator.models.data.OrderLimit
import ru.elranor.android.sdk.navigator.models.data.OrderRange
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.ServiceFee
import ru.elranor.android.sdk.navigator.models.data.Station
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.data.UserOrder
import ru.elranor.android.sdk.navigator.models.data.UserTraining
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.models.response.TaximeterResponse

/**
 * The class is Serializable, so Java serialization of an instance fails at runtime if any stored
 * field holds an object that isn't serializable.
 */
class OrderBuilder(orderId: String = "") : Serializable {
    // region properties
    var orderId: String = orderId
    /**
     * Minus one stands for no chosen column; fuelPriceList uses it as a key into the station's
     * column map, so it yields an empty list until a matching column is set.
     */
    var column: Int = -1
    var splitDays: Int? = null
    var orderType: OrderType? = null
    var orderVolume: Double = 500.0
    var split: Boolean = false
    var fullTank: Double = 60.0
    var tipsValue: Double? = null
    var tipsRecipientPhone: String? = null
    var showAlertPayment: Boolean = false
    var sendFuelingEvent: Boolean = false
    var carInfo: CarInfo? = null
    var training: Set<UserTraining> = mutableSetOf()
    var selectedCarWashPrice: CarWash.Price? = null
    var selectedFuelPrice: FuelPriceItem? = null
    var offer: Offer? = null
    /**
     * The offer is cleared before the values are reapplied, so a map without a fuel id leaves no
     * earlier offer behind.
     */
    var fromAlice: Map<String, String>? = null
        set(value) {
            field = value
            offer = null
            updateUserOrderFromAlice()
        }
    var payment: Payment? = null
    var longDistanceAlert: LongDistanceAlert? = null
    var statusRestore: StatusOrder? = null
    var orderKind: OrderKind? = null
    var stationInfo: StationInfo? = null
        set(value) {
            field = value
            value?.payment?.let {
                payment = it
            }
            // The station's order values are written first and the fromAlice values afterwards, so
            // fromAlice wins where both give a value.
            value?.userOrder?.run {
                this@OrderBuilder.orderType = this.orderType
                this@OrderBuilder.orderVolume = this.orderVolume
                this@OrderBuilder.fullTank = this.fullTank
                updateUserOrderFromAlice()
            }
            value?.training?.let {
                training = it.toSet()
            }
        }
    var needPlayingAnnotation: Boolean = false
    val serviceFee: ServiceFee?
        get() = stationInfo?.serviceFee
    var masterPassPaymentToken: String? = null
    var masterPassUserPhone: String = ""
    var masterPassOrderNo: String? = null
    var productId: String? = null
    var productName: String? = null
    var price: Double = 0.0
    var taximeterAccountInfo: TaximeterResponse? = null
    var vehicleId: String? = null

    // END region

    // region get properties
    val balanceLimit: OrderLimit?
        get() = taximeterAccountInfo?.run {
            // Only a positive available balance gives a Sum limit, for example 300 becomes
            // OrderLimit(300, Sum); zero, a negative balance or no taximeter data falls back to
            // the station limit.
            if (availableBalance > 0) OrderLimit(
                availableBalance,
                OrderLimit.Kind.Sum
            )
            else stationInfo?.limit
        } ?: stationInfo?.limit

    val splitLimit: OrderLimit?
        get() = taximeterAccountInfo?.run {
            // Unlike balanceLimit, there is no fallback to the station here: a missing, zero or
            // negative split balance gives null.
            splitBalance?.takeIf { it > 0 }?.let { OrderLimit(it, OrderLimit.Kind.Sum) }
        }

    val fuelPriceList: List<FuelPriceItem>
        get() {
            val priceList = stationInfo?.price ?: return emptyList()
            // Each missing piece (prices, the column for the current key, or its fuel list) ends
            // in an empty list rather than null.
            val stationColumn = stationInfo?.station?.columns?.get(column) ?: return emptyList()
            val availableFuelIds = stationColumn.fuels ?: return emptyList()

            // Keeps the price items whose fuel id appears in the chosen column's fuel list.
            return priceList.filter { availableFuelIds.contains(it.fuel?.id) }
        }

    val stationUserOrder: UserOrder
        get() = stationInfo?.userOrder ?: UserOrder()

    val stationOrderRange: OrderRange
        get() = stationInfo?.orderRange ?: OrderRange()

    val stationId: String?
        get() = station?.id

    val stationName: String?
        get() = stationInfo?.station?.name

    val billingType: String?
        get() = if (isMasterMassBillingType) "MasterPassTurkey" else payment?.type

    val currencySymbol: String?
        get() = stationInfo?.currencySymbol

    val limitKind: OrderLimit.Kind?
        get() = balanceLimit?.kind

    val limitSymbol: String?
        get() = if (balanceLimit?.kind == OrderLimit.Kind.Litre) volumeUnit else currencySymbol

    val volumeUnit: String?
        get() = selectedFuelPrice?.fuel?.unit

    val insurance: Insurance?
        get() = stationInfo?.insurance

    val hintsEnabled: Boolean
        get() = stationInfo?.voiceHints?.hints != null

    val station: Station?
        get() = stationInfo?.station

    val stationType: Int?
        get() = stationInfo?.station?.objectType

    val isCarWash: Boolean
        get() = stationType == ObjectType.CarWash.rawValue

    val carWash: CarWash?
        get() = stationInfo?.carWash

    val isMasterMassBillingType: Boolean
        get() = stationInfo?.station?.paymentType == BillingType.MasterPassTurkey

    var googlePayNetwork: String? = null

    // END region

    init {
        // Runs after the property initializers, so orderId already holds the constructor argument
        // here.
        if (this.orderId.isEmpty()) generateOrderId()
    }

    private fun updateUserOrderFromAlice() {
        // Values that don't parse are skipped; the column changes only when stationInfo is set and
        // its column map contains the parsed key.
        fromAlice?.get(Constants.Alice.ColumnId.rawValue)?.toIntOrNull()?.let { alice ->
            stationInfo?.let {
                when {
                    it.station?.columns?.containsKey(alice) == true -> column = alice
                }
            }
        }

        fromAlice?.get(Constants.Alice.Volume.rawValue)?.toDoubleOrNull()?.let { alice ->
            orderVolume = alice
        }

        fromAlice?.get(Constants.Alice.VolumeType.rawValue)?.toIntOrNull()?.let { alice ->
            orderType = when (alice) {
                1 -> OrderType.Money
                2 -> OrderType.Liters
                3 -> OrderType.FullTank
                else -> null
            }
        }

        // Built from orderType and orderVolume after the steps above have run, with Money used
        // when orderType is null.
        fromAlice?.get(Constants.Alice.FuelId.rawValue)?.let { alice ->
            offer = Offer(
                orderType = orderType ?: OrderType.Money,
                orderVolume = orderVolume,
                fuel = Fuel(id = alice),
            )
        }
    }

    fun generateOrderId() {
        // Dropping the hyphens from a random UUID gives a 32-character hex id; the fueling-event
        // flag is cleared so a new id starts without it.
        orderId = UUID.randomUUID()
            .toString()
            .replace("-", "")
        sendFuelingEvent = false
    }
}

/*
 * Turns an OrderBuilder into server calls for paying for, placing and cancelling a fueling order.
 * makeMasterPassPurchase stores a generated order number in builder.masterPassOrderNo, and
 * makeOrder sends it with the rest of the builder to createOrder. makeOrder then writes the
 * returned order id, column and offer back into the same builder, so the builder is mutable state
 * shared across these calls. Failures surface as PreOrderException values,
 * IllegalArgumentException from require, or IllegalStateException from error.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.paying

import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.android.sdk.navigator.models.data.Offer
import ru.elranor.android.sdk.navigator.models.data.OrderRange
import ru.elranor.android.sdk.navigator.models.data.UserOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.CancelResponse
import ru.elranor.android.sdk.navigator.models.response.CounterAlgorithm
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder

internal class OrderInteractor(
    val clientApi: ClientApi,
    private val locationProvider: LocationProvider,
    private val tankerSdk: TankerSdk
) {

    // Fails order creation when the response lacks a required field.
    private fun void(): Nothing {
        throw PreOrderException.ErrorCreateOrder
    }

    /**
     * Returns the response only when its result is exactly true; a false or null result makes
     * error() throw IllegalStateException.
     */
    suspend fun cancelOrder(
        orderId: String
    ): CancelResponse =
        clientApi.cancel(orderId)
            .run {
                if (result == true) {
                    this
                } else {
                    null
                }
            }
            ?: error("Error while cancelling")


    suspend fun makeMasterPassPurchase(
        builder: OrderBuilder
    ): MasterPass.Result {
        // A missing offer fails with OfferNull, while a missing sum, payment or payment name
        // throws NullPointerException through the !! operators.
        val offer = builder.offer ?: throw PreOrderException.OfferNull
        val analyticsHub = tankerSdk.cacheStore
        builder.masterPassOrderNo = ""
        val phone = builder.masterPassUserPhone
        val sum = offer.sum!!.toDouble()
        val paymentName = builder.payment!!.name!!
        val manager = MasterPassComponent.get(tankerSdk.applicationContext).managerFor(phone)
        // The order number comes from the manager for this phone and is stored in the builder
        // before purchasing, so a later makeOrder call sends it as ma_pass_order_no.
        builder.masterPassOrderNo = manager.generateOrderNumber()
        return manager.purchase(sum, builder.masterPassOrderNo, paymentName)
    }

    suspend fun makeOrder(
        builder: OrderBuilder
    ): FuelingOrder {

        val location = locationProvider.getLastUserLocation()

        val offer = builder.offer
        val paymentMethodId = builder.payment?.id
        val stationId = builder.stationId
        val billingType = builder.billingType
        val column = builder.column
        val fuelId = offer?.fuel?.id

        // Each require throws IllegalArgumentException before any network call; column must be
        // positive, so 0 or a negative value is rejected.
        require(column > 0)
        require(billingType != null)
        require(offer != null)
        require(paymentMethodId != null)
        require(fuelId != null)
        require(stationId != null)

        val orderResponse = clientApi.createOrder(
            order_id = builder.orderId,
            order_type = offer.orderType,
            order_volume = offer.orderVolume,
            station_id = stationId,
            column = column,
            fuel_id = fuelId,
            payment_method_id = paymentMethodId,
            billing_type = billingType,
            latitude = location.latitude,
            longitude = location.longitude,
            accuracy = location.accuracy,
            google_pay_token = builder.googlePayNetwork,
            ma_pass_token = builder.masterPassPaymentToken,
            ma_pass_order_no = builder.masterPassOrderNo,
            car_number = builder.carInfo?.number,
            phone = builder.masterPassUserPhone,
            recipient_phone = builder.tipsRecipientPhone,
            tips_value = builder.tipsValue,
            split = builder.split,
            split_days = builder.splitDays,
            carwash_offer_id = builder.selectedCarWashPrice?.id,
            vehicle_id = builder.vehicleId,
            long_distance_alert = builder.longDistanceAlert?.rawValue
        )

        // A null body or a missing or blank id falls through to the throw below, where HTTP 409
        // maps to DebtError and any other code to ErrorCreateOrder; e.g. a 200 response with a
        // blank id still yields ErrorCreateOrder.
        return orderResponse.body()
            ?.takeIf { it.id?.isNotBlank() == true }
            ?.let {
                // The builder's offer is replaced only when the response has all of sum, litre and
                // fuel, so a partial response keeps the previous offer.
                if (it.sum != null && it.litre != null && it.fuel != null) {
                    builder.offer = Offer(
                        sum = it.sum,
                        litre = it.litre,
                        fuel = it.fuel
                    )
                }
                it.columnId?.let {
                    builder.column = it.toInt()
                }

                // The builder is updated before FuelingOrder is built, so if a void() call below
                // throws, orderId, column and possibly offer have already changed.
                builder.orderId = it.id!!
                // columnId, sum, litre, fuel and stationId are mandatory and throw
                // ErrorCreateOrder through void() when null; missing station info defaults to an
                // empty OrderRange and UserOrder, and the counter algorithm to Disabled.
                FuelingOrder(
                    orderId = it.id,
                    columnId = it.columnId ?: void(),
                    sum = it.sum ?: void(),
                    litre = it.litre ?: void(),
                    fuel = it.fuel ?: void(),
                    orderRange = builder.stationInfo?.orderRange ?: OrderRange(),
                    userRange = builder.stationInfo?.userOrder ?: UserOrder(),
                    stationId = builder.stationId ?: void(),
                    counterAlgorithm = builder.stationInfo?.counterAlgorithm
                        ?: CounterAlgorithm.Disabled
                )
            } ?: throw if (orderResponse.code() == 409) {
                PreOrderException.DebtError
            } else {
                PreOrderException.ErrorCreateOrder
            }
    }
}

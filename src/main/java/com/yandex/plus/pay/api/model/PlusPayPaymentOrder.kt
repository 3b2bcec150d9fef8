/*
 * Pairs an optional invoice id with an order status. It parcels them by writing the id as a string
 * and then the status as a nested Parcelable.
 */
package com.yandex.plus.pay.api.model

import android.os.Parcel
import android.os.Parcelable

public data class PlusPayPaymentOrder(
    val invoiceId: String?,
    val status: OrderStatus
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(invoiceId)
        out.writeParcelable(status, flags)
    }

    public companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlusPayPaymentOrder> = object : Parcelable.Creator<PlusPayPaymentOrder> {
            // Reads the fields in the order writeToParcel wrote them. A null status makes the !!
            // throw.
            override fun createFromParcel(parcel: Parcel): PlusPayPaymentOrder = PlusPayPaymentOrder(
                invoiceId = parcel.readString(),
                status = parcel.readParcelable<OrderStatus>(PlusPayPaymentOrder::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<PlusPayPaymentOrder?> = arrayOfNulls(size)
        }
    }
}

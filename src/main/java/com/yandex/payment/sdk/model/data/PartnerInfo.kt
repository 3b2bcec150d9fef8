/*
 * Carries a payment option's partner card details across Android parcels: the owner flag, then the
 * card type name, read back in that same order by CREATOR.
 */
package com.yandex.payment.sdk.model.data

import android.os.Parcel
import android.os.Parcelable
import com.yandex.payment.sdk.core.data.YaBankCardType

/**
 * Information about the partner of a [PaymentOption]
 */
data class PartnerInfo(
    val isYabankCardOwner: Boolean,
    val type: YaBankCardType
) : Parcelable {

    /**
     * @suppress
     */
    override fun describeContents(): Int = 0

    /**
     * @suppress
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // The flag is written as 1 or 0, and the reader treats any nonzero int as true.
        writeInt(if (isYabankCardOwner) 1 else 0)
        // The type is stored by its enum constant name and restored with valueOf, which throws if
        // the name is unknown.
        writeString(type.name)
    }

    companion object {

        /**
         * @suppress
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PartnerInfo> = object : Parcelable.Creator<PartnerInfo> {
            override fun createFromParcel(parcel: Parcel): PartnerInfo = PartnerInfo(
                isYabankCardOwner = parcel.readInt() != 0,
                type = YaBankCardType.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<PartnerInfo?> = Array(size) { null }
        }
    }
}

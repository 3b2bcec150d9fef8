/*
 * Holds an optional card id and promo id, a flag to scroll to the first promo and an optional
 * product type. It writes them to a Parcel and reads them back by hand in one fixed order.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.feature.card.api.entities.CardCarouselProductType

data class InitialPosition(
    val cardId: String?,
    val promoId: String?,
    val scrollToFirstPromo: Boolean,
    val scrollToProductType: CardCarouselProductType?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(cardId)
        out.writeString(promoId)
        out.writeInt(if (scrollToFirstPromo) 1 else 0)
        // A null product type is written as 0; otherwise 1 is followed by the enum's name.
        scrollToProductType?.let {
            out.writeInt(1)
            out.writeString(it.name)
        } ?: out.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<InitialPosition> {
        override fun createFromParcel(parcel: Parcel): InitialPosition {
            return InitialPosition(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else CardCarouselProductType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<InitialPosition?> {
            return arrayOfNulls(size)
        }
    }
}

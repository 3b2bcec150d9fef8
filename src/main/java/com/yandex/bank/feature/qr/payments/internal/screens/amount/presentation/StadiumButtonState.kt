/*
 * Holds the image, main text and optional secondary text for a stadium-shaped button, and makes
 * them Parcelable by hand. writeToParcel and createFromParcel must handle the fields in the same
 * order, so adding or reordering a field means changing both.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.utils.text.Text

internal data class StadiumButtonState(
    val leftImageUrl: ThemedImageUrlEntity,
    val primaryText: Text,
    val secondaryText: Text?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(leftImageUrl, flags)
        out.writeParcelable(primaryText, flags)
        // secondaryText may be null, and writeParcelable stores a null marker that readParcelable
        // later returns as null.
        out.writeParcelable(secondaryText, flags)
    }

    companion object CREATOR : Parcelable.Creator<StadiumButtonState>{

        /**
         * The first two reads use !!, so a parcel holding null for the image or primary text
         * throws NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel) =
            StadiumButtonState(
                parcel.readParcelable<ThemedImageUrlEntity>(
                    StadiumButtonState::class.java.classLoader
                )!!,
                parcel.readParcelable<Text>(StadiumButtonState::class.java.classLoader)!!,
                parcel.readParcelable<Text>(StadiumButtonState::class.java.classLoader)
            )

        override fun newArray(n: Int): Array<StadiumButtonState?> = arrayOfNulls(n)
    }
}

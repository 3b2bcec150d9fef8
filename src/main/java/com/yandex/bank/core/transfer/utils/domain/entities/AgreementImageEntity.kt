/*
 * Carries the optional header and bottom-sheet themed images of an agreement across Android
 * parcels. writeToParcel and CREATOR must agree on order: the header image is written and read
 * first, then the bottom-sheet image. Each goes through the parcel's own nullable parcelable
 * encoding.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import android.os.Parcel
import android.os.Parcelable

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity

data class AgreementImageEntity(
    val headerImage: ThemedImageUrlEntity?,
    val bottomSheetImage: ThemedImageUrlEntity?,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgreementImageEntity> = object : Parcelable.Creator<AgreementImageEntity> {
            override fun createFromParcel(parcel: Parcel): AgreementImageEntity = AgreementImageEntity(
                parcel.readParcelable(AgreementImageEntity::class.java.classLoader),
                parcel.readParcelable(AgreementImageEntity::class.java.classLoader),
            )

            override fun newArray(size: Int): Array<AgreementImageEntity?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        // A null image is written as a null marker and reads back as null, so either slot may be
        // empty independently.
        writeParcelable(headerImage, flags)
        writeParcelable(bottomSheetImage, flags)
    }
}

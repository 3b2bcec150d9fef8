/*
 * Holds an agreement's id, title, description and optional image as one value that can travel
 * through an Android Parcel. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them, so the two must change together. CREATOR is what the platform calls
 * to rebuild instances.
 */
package com.yandex.bank.feature.qr.payments.internal.data.entities

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.transfer.utils.domain.entities.AgreementImageEntity

internal data class AgreementEntity(
    val agreementId: String,
    val title: String,
    val description: String,
    val image: AgreementImageEntity?,
) : Parcelable {

    /**
     * The three strings are forced non-null with !!, so a parcel with a null in any of those slots
     * throws NullPointerException, while the image may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(AgreementEntity::class.java.classLoader),
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(agreementId)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeParcelable(image, flags)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android needs in order to find it on a
         * Parcelable class.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AgreementEntity> {
            override fun createFromParcel(parcel: Parcel): AgreementEntity {
                return AgreementEntity(parcel)
            }

            override fun newArray(size: Int): Array<AgreementEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}

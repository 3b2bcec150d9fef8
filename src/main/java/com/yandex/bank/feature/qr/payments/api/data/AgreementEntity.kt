/*
 * Holds one agreement shown to the user, with an id, title, description and optional image, and
 * parcels it by hand.
 */
package com.yandex.bank.feature.qr.payments.api.data

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.transfer.utils.domain.entities.AgreementImageEntity

data class AgreementEntity(
    val agreementId: String,
    val title: String,
    val description: String,
    val image: AgreementImageEntity?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in declaration order, and createFromParcel reads them back in exactly
     * this order; changing the order on one side only would shift every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(agreementId)
        dest.writeString(title)
        dest.writeString(description)
        // writeParcelable accepts a null image, and readParcelable then returns null for it.
        dest.writeParcelable(image, flags)
    }

    companion object {
        @JvmField
        val CREATOR = AgreementEntityCreator()
    }

    class AgreementEntityCreator : Parcelable.Creator<AgreementEntity> {

        override fun createFromParcel(parcel: Parcel): AgreementEntity {
            // The three strings are asserted with !!, so a null at any of those positions throws;
            // only the image may come back null.
            return AgreementEntity(
                agreementId = parcel.readString()!!,
                title = parcel.readString()!!,
                description = parcel.readString()!!,
                image = parcel.readParcelable(AgreementEntity::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<AgreementEntity?> {
            return arrayOfNulls(size)
        }
    }
}

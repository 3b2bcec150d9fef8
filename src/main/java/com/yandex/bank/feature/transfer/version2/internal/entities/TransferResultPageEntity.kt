/*
 * Holds a transfer's result page and its header, and writes both to an Android Parcel by hand.
 * Each writeToParcel writes its fields in constructor order, and each CREATOR reads them back in
 * that same order. The page writes its header inline rather than through writeParcelable, so the
 * page's CREATOR must read the header through TransferHeaderEntity.CREATOR before its own fields.
 */
package com.yandex.bank.feature.transfer.version2.internal.entities

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity

/** The result page of a transfer, as the server's check describes it before the transfer is sent. */
data class TransferResultPageEntity(
    val header: TransferHeaderEntity,
    val message: String?,
    val image: ThemedImageUrlEntity,
    val title: String,
    val subtitle: String?,
    val comment: String?
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Order is the format here: a field added, removed or moved must change createFromParcel the
     * same way, or every later field is read from the wrong place.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        header.writeToParcel(out, flags)
        out.writeString(message)
        out.writeParcelable(image, flags)
        out.writeString(title)
        out.writeString(subtitle)
        out.writeString(comment)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransferResultPageEntity> {
            override fun createFromParcel(parcel: Parcel) = TransferResultPageEntity(
                TransferHeaderEntity.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readParcelable(ThemedImageUrlEntity::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<TransferResultPageEntity>(size)
        }
    }
}

data class TransferHeaderEntity(val title: String, val description: String?, val themedImageUrlEntity: ThemedImageUrlEntity) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(description)
        out.writeParcelable(themedImageUrlEntity, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransferHeaderEntity> {
            override fun createFromParcel(parcel: Parcel) = TransferHeaderEntity(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readParcelable(ThemedImageUrlEntity::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<TransferHeaderEntity>(size)
        }
    }
}

/*
 * Describes a bank with its id, title, optional description and themed image, and can be passed
 * between Android components as a parcel. The parcel layout is four values in order: id, title,
 * description, then image. CREATOR reads them back in exactly that order, so a new field must be
 * added to both sides together.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import android.os.Parcel
import android.os.Parcelable

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.feature.transfer.internal.network.dto.bank.BankDto

data class BankEntity(
    val bankId: String,
    val title: String,
    val description: String?,
    val themedImage: ThemedImageUrlEntity?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BankEntity> = object : Parcelable.Creator<BankEntity> {
            // bankId and title use !! because writeToParcel always writes them from non-null
            // properties. The description may come back null.
            override fun createFromParcel(parcel: Parcel) = BankEntity(
                bankId = parcel.readString()!!,
                title = parcel.readString()!!,
                description = parcel.readString(),
                themedImage = parcel.readParcelable(BankEntity::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<BankEntity?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(bankId)
        writeString(title)
        writeString(description)
        // The image is stored as a self-describing parcelable, so readParcelable restores its
        // concrete class with this class's loader.
        writeParcelable(themedImage, flags)
    }
}

/** The bank as the server names it, its picture themed. */
fun BankDto.toBankEntity() = BankEntity(bankId, title, description, themedImage.toThemedImageUrlEntity(image))

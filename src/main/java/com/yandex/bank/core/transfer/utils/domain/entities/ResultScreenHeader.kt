/*
 * Describes the header of a result screen: an optional text title and an optional ResultImage,
 * parcelled as title then image. Both go through writeParcelable, so the concrete Text and
 * ResultImage subtypes are recorded and then restored by readParcelable with this class's loader.
 * DEFAULT is a fallback built from the bank_sdk_transfer_sbp_title string and the
 * bank_sdk_ic_transfers_sbp drawable.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import android.os.Parcel
import android.os.Parcelable

import com.yandex.bank.core.utils.text.Text

import ru.yandex.mobile.gasstations.R

data class ResultScreenHeader(
    val title: Text?,
    val image: ResultImage?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResultScreenHeader> = object : Parcelable.Creator<ResultScreenHeader> {
            override fun createFromParcel(parcel: Parcel): ResultScreenHeader = ResultScreenHeader(
                parcel.readParcelable(ResultScreenHeader::class.java.classLoader),
                parcel.readParcelable(ResultScreenHeader::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<ResultScreenHeader?> = arrayOfNulls(size)
        }

        @JvmField
        val DEFAULT = ResultScreenHeader(
            title = Text.Resource(R.string.bank_sdk_transfer_sbp_title),
            image = ResultImage.Resource(R.drawable.bank_sdk_ic_transfers_sbp),
        )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeParcelable(title, flags)
        writeParcelable(image, flags)
    }
}

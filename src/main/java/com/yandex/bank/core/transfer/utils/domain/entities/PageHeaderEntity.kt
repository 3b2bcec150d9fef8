/*
 * Holds a page header's title with an optional description and themed image. It writes them to a
 * parcel as title, description, image, and CREATOR reads the same three values in the same order,
 * so changing the layout means editing both methods.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import android.os.Parcel
import android.os.Parcelable

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity

data class PageHeaderEntity(
    val title: String,
    val description: String?,
    val image: ThemedImageUrlEntity?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageHeaderEntity> = object : Parcelable.Creator<PageHeaderEntity> {
            override fun createFromParcel(parcel: Parcel) =
                PageHeaderEntity(
                    title = parcel.readString()!!,
                    description = parcel.readString(),
                    image = parcel.readParcelable(PageHeaderEntity::class.java.classLoader)
                )

            override fun newArray(size: Int): Array<PageHeaderEntity?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(title)
        writeString(description)
        writeParcelable(image, flags)
    }
}

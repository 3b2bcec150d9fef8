/*
 * Carries a toolbar's title, description and optional themed image across Parcel boundaries.
 * writeToParcel and the Parcel constructor share one fixed field order: title, description, image.
 * CREATOR rebuilds instances from a parcel.
 */
package com.yandex.bank.feature.qr.payments.internal.data.entities

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity

internal data class ToolbarEntity(
    val title: String,
    val description: String,
    val image: ThemedImageUrlEntity?,
) : Parcelable {
    /**
     * Title and description are asserted non-null, so a null written for either makes reading fail
     * with NullPointerException. Only image tolerates null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(ToolbarEntity::class.java.classLoader),
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeParcelable(image, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToolbarEntity> = object : Parcelable.Creator<ToolbarEntity> {
            override fun createFromParcel(parcel: Parcel): ToolbarEntity {
                return ToolbarEntity(parcel)
            }

            override fun newArray(size: Int): Array<ToolbarEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Holds optional image URLs for the light and dark themes and parcels them as two strings.
 */
package com.yandex.bank.core.common.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class ThemedImageUrlEntity(
    val lightUrl: String?,
    val darkUrl: String?
) : Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Order matters: the CREATOR reads the light URL first and the dark one second. Either may
        // be null, and writeString and readString carry that null through.
        out.writeString(lightUrl)
        out.writeString(darkUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThemedImageUrlEntity> {
            override fun createFromParcel(parcel: Parcel): ThemedImageUrlEntity {
                return ThemedImageUrlEntity(
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ThemedImageUrlEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}

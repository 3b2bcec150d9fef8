/*
 * Holds a toolbar's title, description and optional themed image. It parcels them by hand, writing
 * the two strings and then the image, and reads them back in that same order.
 */
package com.yandex.bank.feature.qr.payments.api.data

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity

data class ToolbarEntity(
    val title: String,
    val description: String,
    val image: ThemedImageUrlEntity?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeParcelable(image, flags)
    }

    companion object {
        @JvmField
        val CREATOR = ToolbarEntityCreator()
    }

    class ToolbarEntityCreator : Parcelable.Creator<ToolbarEntity> {

        override fun createFromParcel(parcel: Parcel): ToolbarEntity {
            // Title and description are asserted non-null on read. A null image written by
            // writeParcelable comes back as null. The image's class is resolved through
            // ToolbarEntity's class loader.
            return ToolbarEntity(
                title = parcel.readString()!!,
                description = parcel.readString()!!,
                image = parcel.readParcelable(ToolbarEntity::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<ToolbarEntity?> {
            return arrayOfNulls(size)
        }
    }
}

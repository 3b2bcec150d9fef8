/*
 * Holds one media item found by the gallery query and makes it Parcelable. writeToParcel writes
 * the five fields in a fixed order, and ResourceCreator reads them back in that same order.
 * Changing one side without the other corrupts the fields that follow.
 */
package com.yandex.eye.gallery

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Size

data class GalleryResource(
    val id: Long,
    // Content URI built from the media type's collection URI and the id
    val uri: Uri,
    val dimensions: Size,
    val size: Long,
    val mediaType: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleryResource> = ResourceCreator()
    }

    class ResourceCreator : Parcelable.Creator<GalleryResource> {
        /**
         * A null Uri or Size in the parcel makes the !! throw NullPointerException rather than
         * produce a partial object.
         */
        override fun createFromParcel(parcel: Parcel): GalleryResource {
            return GalleryResource(
                id = parcel.readLong(),
                uri = parcel.readParcelable(GalleryResource::class.java.classLoader)!!,
                dimensions = parcel.readSize()!!,
                size = parcel.readLong(),
                mediaType = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<GalleryResource?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeLong(id)
        parcel.writeParcelable(uri, p1)
        parcel.writeSize(dimensions)
        parcel.writeLong(size)
        parcel.writeInt(mediaType)
    }

}

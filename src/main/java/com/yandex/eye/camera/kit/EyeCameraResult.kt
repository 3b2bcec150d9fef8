/*
 * Wraps the outcome of a camera session as one of four Parcelable results: a bitmap, a photo Uri,
 * a video Uri or an error with an optional Throwable. Each subclass writes exactly one value in
 * writeToParcel. Its companion CREATOR reads that value back the same way, so the two methods must
 * stay in step.
 */
package com.yandex.eye.camera.kit

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed class EyeCameraResult : Parcelable {
    data class PhotoBitmap(val bitmap: Bitmap) : EyeCameraResult() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The bitmap writes itself, and Bitmap.CREATOR reads the same layout back in
            // createFromParcel.
            bitmap.writeToParcel(dest, 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PhotoBitmap> {
                override fun createFromParcel(parcel: Parcel): PhotoBitmap {
                    // Reads the bitmap data straight from the parcel, because writeToParcel stored
                    // nothing else before it.
                    return PhotoBitmap(Bitmap.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<PhotoBitmap?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Photo(val uri: Uri) : EyeCameraResult() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(uri, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Photo> = object : Parcelable.Creator<Photo> {
                override fun createFromParcel(parcel: Parcel): Photo? {
                    // The non-null assertion relies on writeToParcel having stored a Uri, and the
                    // class loader lets the Uri class be found during unparcelling.
                    return Photo(parcel.readParcelable<Uri>(Photo::class.java.classLoader)!!)
                }

                override fun newArray(size: Int): Array<Photo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Video(val uri: Uri) : EyeCameraResult() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(uri, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
                override fun createFromParcel(parcel: Parcel): Video? {
                    // The read mirrors Photo: one Uri written by writeParcelable, asserted
                    // non-null.
                    return Video(parcel.readParcelable<Uri>(Video::class.java.classLoader)!!)
                }

                override fun newArray(size: Int): Array<Video?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The throwable may be null, so an error can be reported with no cause.
     */
    data class Error(val throwable: Throwable? = null) : EyeCameraResult() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The Throwable is written as Serializable, and a null throwable is written as null.
            dest.writeSerializable(throwable)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Error> = object : Parcelable.Creator<Error> {
                override fun createFromParcel(parcel: Parcel): Error? {
                    // A null written by writeToParcel comes back as null, giving an Error with no
                    // throwable.
                    return Error(parcel.readSerializable() as Throwable?)
                }

                override fun newArray(size: Int): Array<Error?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}

/*
 * Models a result-screen image as one of two parcelable cases: a themed remote image or a local
 * drawable resource id. Each case has its own CREATOR and writes a single value with no tag naming
 * the case. Parent entities therefore store them through writeParcelable, which records the
 * concrete class so the matching CREATOR is chosen on read.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity

sealed interface ResultImage : Parcelable {
    data class Url(
        val url: ThemedImageUrlEntity
    ) : ResultImage {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Url> = object : Parcelable.Creator<Url> {
                override fun createFromParcel(parcel: Parcel): Url = Url(
                    parcel.readParcelable(Url::class.java.classLoader)!!
                )

                override fun newArray(size: Int): Array<Url?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = out.run {
            writeParcelable(url, flags)
        }
    }

    data class Resource(
        @DrawableRes val drawableres: Int
    ) : ResultImage {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Resource> = object : Parcelable.Creator<Resource> {
                override fun createFromParcel(parcel: Parcel): Resource = Resource(
                    parcel.readInt()
                )

                override fun newArray(size: Int): Array<Resource?> = arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = out.run {
            writeInt(drawableres)
        }
    }
}

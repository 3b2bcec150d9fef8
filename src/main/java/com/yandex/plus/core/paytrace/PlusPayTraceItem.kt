/*
 * Records one traced operation with its wall-clock time in milliseconds and the calling thread's
 * id, and implements Parcelable so items can be written to and restored from an Android Parcel.
 */
package com.yandex.plus.core.paytrace

import android.os.Parcel
import android.os.Parcelable

public data class PlusPayTraceItem internal constructor(
    internal val timestamp: Long,
    internal val threadId: Long,
    internal val operation: PlusPayOperation,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(timestamp)
        out.writeLong(threadId)
        out.writeParcelable(operation, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PlusPayTraceItem> = object : Parcelable.Creator<PlusPayTraceItem> {

            // Reads fields in the order writeToParcel writes them: two longs, then the operation.
            // A null operation throws.
            override fun createFromParcel(parcel: Parcel): PlusPayTraceItem = PlusPayTraceItem(
                timestamp = parcel.readLong(),
                threadId = parcel.readLong(),
                operation = parcel.readParcelable(PlusPayTraceItem::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<PlusPayTraceItem?> = arrayOfNulls(size)
        }
    }
}

/*
 * Carries the fields of one suspicious-enter push as an immutable value that can be passed through
 * an Android Parcel. writeToParcel and CREATOR.createFromParcel form a pair: the writer emits
 * strings and longs in one fixed order and the reader consumes them in exactly that order, so any
 * field added, removed or moved must be changed in both places at once.
 */
package com.yandex.passport.internal.push

import android.os.Parcel
import android.os.Parcelable


data class SuspiciousEnterPush(
        val event: String,
        val service: String?,
        val browserName: String?,
        val ip: String?,
        val location: String?,
        val mapUrl: String?,
        override val timestamp: Long,
        override val uid: Long,
        val pushId: String?,
        val title: String?,
        val body: String?,
        val subtitle: String?
) : PushPayload(), Parcelable {

    /**
     * The order of these writes is the parcel layout; timestamp and uid go as longs between mapUrl
     * and pushId, and nullable strings are passed straight to writeString.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(event)
        out.writeString(service)
        out.writeString(browserName)
        out.writeString(ip)
        out.writeString(location)
        out.writeString(mapUrl)
        out.writeLong(timestamp)
        out.writeLong(uid)
        out.writeString(pushId)
        out.writeString(title)
        out.writeString(body)
        out.writeString(subtitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SuspiciousEnterPush> = object : Parcelable.Creator<SuspiciousEnterPush> {
            // Reads back in write order; event is the only string forced non-null, so a parcel
            // carrying null there throws NullPointerException here.
            override fun createFromParcel(parcel: Parcel) = SuspiciousEnterPush(
                    event = parcel.readString()!!,
                    service = parcel.readString(),
                    browserName = parcel.readString(),
                    ip = parcel.readString(),
                    location = parcel.readString(),
                    mapUrl = parcel.readString(),
                    timestamp = parcel.readLong(),
                    uid = parcel.readLong(),
                    pushId = parcel.readString(),
                    title = parcel.readString(),
                    body = parcel.readString(),
                    subtitle = parcel.readString()
            )

            override fun newArray(size: Int): Array<SuspiciousEnterPush?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Holds one web-scenario push as a Parcelable value so it can be passed through an Android Parcel.
 * writeToParcel emits a float, strings, longs and two nullable booleans in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. Any added or moved field must
 * change in both places, or every later read shifts.
 */
package com.yandex.passport.internal.push

import android.os.Parcel
import android.os.Parcelable


internal data class WebScenarioPush(
        val passpAmProto: Float,
        val pushService: String?,
        val eventName: String?,
        override val timestamp: Long,
        override val uid: Long,
        val pushId: String?,
        val title: String?,
        val body: String?,
        val subtitle: String?,
        val minAmVersion: String?,
        val isSilent: Boolean?,
        val webviewUrl: String,
        val requireWebAuth: Boolean?,
        val bodyIncludeCode: String?,
        val trackId: String?
) : PushPayload(), Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(passpAmProto)
        out.writeString(pushService)
        out.writeString(eventName)
        out.writeLong(timestamp)
        out.writeLong(uid)
        out.writeString(pushId)
        out.writeString(title)
        out.writeString(body)
        out.writeString(subtitle)
        out.writeString(minAmVersion)

        // A nullable Boolean is written as a presence flag followed, only when present, by the
        // value: null writes 0, true writes 1 then 1, false writes 1 then 0, so the entry takes
        // one or two ints.
        if (isSilent == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isSilent) 1 else 0)
        }

        out.writeString(webviewUrl)

        // Uses the same presence-flag layout as isSilent, and sits between webviewUrl and
        // bodyIncludeCode in the stream.
        if (requireWebAuth == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (requireWebAuth) 1 else 0)
        }

        out.writeString(bodyIncludeCode)
        out.writeString(trackId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebScenarioPush> = object : Parcelable.Creator<WebScenarioPush> {
            // Named arguments are evaluated in source order, so the reads follow the write order;
            // for each nullable Boolean the second readInt runs only when the flag is nonzero,
            // matching the writer. webviewUrl is required, and a null there throws
            // NullPointerException.
            override fun createFromParcel(parcel: Parcel) = WebScenarioPush(
                    passpAmProto = parcel.readFloat(),
                    pushService = parcel.readString(),
                    eventName = parcel.readString(),
                    timestamp = parcel.readLong(),
                    uid = parcel.readLong(),
                    pushId = parcel.readString(),
                    title = parcel.readString(),
                    body = parcel.readString(),
                    subtitle = parcel.readString(),
                    minAmVersion = parcel.readString(),
                    isSilent = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    webviewUrl = parcel.readString()!!,
                    requireWebAuth = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    bodyIncludeCode = parcel.readString(),
                    trackId = parcel.readString()
            )

            override fun newArray(size: Int): Array<WebScenarioPush?> {
                return arrayOfNulls(size)
            }
        }
    }
}

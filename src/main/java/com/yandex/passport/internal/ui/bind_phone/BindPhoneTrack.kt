/*
 * Holds the state of the phone-binding flow as an immutable Parcelable track, so it can be passed
 * between screens and restored from a Parcel. Changes go through copy, which builds a new track.
 * The environment and bindPhoneProperties both read loginProperties.bindPhoneProperties, so the
 * track needs that value to be set.
 */
package com.yandex.passport.internal.ui.bind_phone

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.properties.BindPhoneProperties
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.DomikResult

class BindPhoneTrack(
    override val loginProperties: LoginProperties,
    override val trackId: String?,
    override val phoneNumber: String?,
    val domikResult: DomikResult,
    val shouldRelogin: Boolean
    ) : BaseTrack(loginProperties, trackId, null, null, phoneNumber), Parcelable {

    /**
     * Returns a new track instead of changing this one; loginProperties and domikResult carry over
     * unchanged, and only the number, track id and relogin flag can be replaced.
     */
    fun copy(
        phoneNumber: String? = this.phoneNumber,
        trackId: String? = this.trackId,
        shouldRelogin: Boolean = this.shouldRelogin
    ): BindPhoneTrack = BindPhoneTrack(loginProperties, trackId, phoneNumber, domikResult, shouldRelogin)

    override val environment: Environment
        get() = bindPhoneProperties.uid.environment

    /**
     * Passes the track id, number and relogin flag into a fresh auth track built from the same
     * login properties; domikResult is not passed on.
     */
    override fun toAuthTrack(): AuthTrack {
        return AuthTrack.Companion.create(loginProperties, null)
            .withTrackId(trackId)
            .withPhoneNumber(phoneNumber)
            .withRelogin(shouldRelogin)
    }

    fun withPhoneNumber(phoneNumber: String?): BindPhoneTrack = copy(phoneNumber = phoneNumber)

    /**
     * Throws if the login properties hold no bind-phone properties, and environment fails the same
     * way because it reads this value.
     */
    val bindPhoneProperties: BindPhoneProperties
        get() = loginProperties.bindPhoneProperties!!

    override fun describeContents() = 0

    /**
     * The write order here must match the read order in createFromParcel, or fields would be read
     * into the wrong slots; the flag is written as an int, 1 for true and 0 for false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        loginProperties.writeToParcel(dest, flags)
        dest.writeString(trackId)
        dest.writeString(phoneNumber)
        dest.writeParcelable(domikResult, flags)
        dest.writeInt(if (shouldRelogin) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BindPhoneTrack> = object : Parcelable.Creator<BindPhoneTrack> {

            // Reads in the same order as writeToParcel, and any nonzero int becomes true; a null
            // domikResult makes this throw.
            override fun createFromParcel(parcel: Parcel) =
                BindPhoneTrack(
                    LoginProperties.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(BindPhoneTrack::class.java.classLoader)!!,
                    parcel.readInt() != 0
                )

            override fun newArray(size: Int) = arrayOfNulls<BindPhoneTrack?>(size)
        }
    }

}

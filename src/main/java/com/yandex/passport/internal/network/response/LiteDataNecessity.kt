/*
 * Records a LiteDataNecessityState for each of phone, name and password, and carries them across
 * Android parcels. writeToParcel writes each state's enum name in field order, and Creator reads
 * them back in that same order with valueOf, so both sides must keep the same order.
 */
package com.yandex.passport.internal.network.response

import android.os.Parcel
import android.os.Parcelable

class LiteDataNecessity(
    val phone: LiteDataNecessityState,
    val name: LiteDataNecessityState,
    val password: LiteDataNecessityState
) : Parcelable {

    companion object {

        /**
         * Shared default with all three states set to NOT_USED.
         */
        val NOT_USED_ALL = LiteDataNecessity(
            LiteDataNecessityState.NOT_USED,
            LiteDataNecessityState.NOT_USED,
            LiteDataNecessityState.NOT_USED
        )

        @JvmField
        val CREATOR: Parcelable.Creator<LiteDataNecessity> = Creator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(phone.name)
        out.writeString(name.name)
        out.writeString(password.name)
    }

    class Creator : Parcelable.Creator<LiteDataNecessity> {

        /**
         * A name that matches no constant makes valueOf throw IllegalArgumentException, and a null
         * string fails at !!.
         */
        override fun createFromParcel(parcel: Parcel): LiteDataNecessity =
            LiteDataNecessity(
                LiteDataNecessityState.valueOf(parcel.readString()!!),
                LiteDataNecessityState.valueOf(parcel.readString()!!),
                LiteDataNecessityState.valueOf(parcel.readString()!!)
            )

        override fun newArray(size: Int): Array<LiteDataNecessity?> = arrayOfNulls(size)
    }
}

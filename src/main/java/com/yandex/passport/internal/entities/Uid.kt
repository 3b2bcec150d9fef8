package com.yandex.passport.internal.entities

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.Environment

data class Uid(override val environment: Environment, override val value: Long) : PassportUid, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(environment.integer)
        dest.writeLong(value)
    }

    companion object {
        fun from(environment: Environment, value: Long) = Uid(environment, value)

        fun from(uid: PassportUid): Uid = uid as? Uid ?: Uid(Environment.from(uid.environment), uid.value)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Uid> {
            override fun createFromParcel(source: Parcel) = Uid(Environment.from(source.readInt()), source.readLong())
            override fun newArray(size: Int) = arrayOfNulls<Uid>(size)
        }
    }
}

fun PassportUid.toUid(): Uid = Uid.from(this)
